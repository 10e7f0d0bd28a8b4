/*
 * Converts between an FT_EEPROM_2232H settings object and this chip's EEPROM word image, and reads
 * and writes the user byte area that follows the strings. encodeEeprom packs the fields into an
 * array of wordCount words, places the strings with writeString, and stores the image through
 * writeWithChecksum. decodeEeprom reads every word with readWord and unpacks the same bit fields.
 * readBytes and writeBytes use getEepromSize to find the user area, which runs from the end of the
 * string space up to the last two words.
 */
package com.ftdi.j2xx;

public class EepromCodec2232H extends EepromCodec
{	
	public final static int FLAG_A = 0x0001;
	public final static int FLAG_B = 0x0002;
	public final static int FLAG_C = 0x0004;
	public final static int FLAG_D = 0x0008;
	public final static int FLAG_E = 0x0100;
	public final static int FLAG_F = 0x0200;
	public final static int FLAG_G = 0x0400;
	public final static int FLAG_H = 0x0800;
	public final static int FLAG_I = 0x1000;
	public final static int FLAG_J = 0x2000;
	public final static int FLAG_K = 0x4000;
	public final static int FLAG_L = 0x8000;

	public final static byte CHIP_TYPE_2232H = 0x0C;
	
	public final static String PRODUCT_ID_2232H = "6010";
	
	public final static int AL_DRIVE_MASK = 0x0003;
	public final static int AH_DRIVE_MASK = 0x0030;
	
	public final static int BL_DRIVE_MASK = 0x0300;
	public final static int BH_DRIVE_MASK = 0x3000;
	
	public final static int SLOW_SLEW_AL = 0x0004;
	public final static int SCHMITT_AL   = 0x0008;
	
	public final static int SLOW_SLEW_AH = 0x0040;
	public final static int SCHMITT_AH   = 0x0080;
	
	public final static int SLOW_SLEW_BL = 0x0400;
	public final static int SCHMITT_BL   = 0x0800;
	
	public final static int SLOW_SLEW_BH = 0x4000;
	public final static int SCHMITT_BH   = 0x8000;
	
	public final static int TPRDRV_MASK  = 0x0018;
	public final static int TPRDRV_NONE  = 0x0000;
	
	
	/**
	 * The base class is built from the device first, then this class's chip code is passed to
	 * detectChipType.
	 */
	public EepromCodec2232H(FT_Device device) throws D2xxManager.D2xxException 
	{
		super(device);
	
		super.detectChipType(CHIP_TYPE_2232H);
	}
	
	@Override
	public int getEepromSize()
	{
		int strlen = 0;
		
		// Word 0x09 holds two byte lengths. Half of each is taken and one more word is added. For
		// example, 0x1A20 gives 0x20/2 + 0x1A/2 + 1 = 30 words. For chip 0x46 the low byte
		// carries the 0x80 address bit, which is removed first.
		int eepromBytes = super.readWord((short) 0x9);
		strlen = ((eepromBytes & 0x00FF) - (chipType == 0x46 ? 0x80 : 0)) / 2;
		strlen += (((eepromBytes & 0xFF00) >> 8) / 2) + 1;	
	
		// The user area spans from word strlen up to wordCount - 2, and the result is in bytes.
		// For example, with 128 words and strlen 30, this gives (128 - 2 - 30) * 2 = 192 bytes.
		return (super.wordCount - 2 - strlen) * 2;
	}
	
	/**
	 * Returns 1 if the object is not exactly FT_EEPROM_2232H or if any exception is thrown.
	 * Returns 2 if the vendor or product id is zero, and nothing is written in that case. Returns
	 * 0 after the image is written.
	 */
	@Override	
	public short encodeEeprom(FT_EEPROM eeprom) 
	{
		int[] data = new int[super.wordCount];
		
		// This is an exact class comparison, so a subclass of FT_EEPROM_2232H is also rejected.
		if(!(eeprom.getClass() == FT_EEPROM_2232H.class))
			return 1;
		
		try
		{
			FT_EEPROM_2232H ft_eeprom = (FT_EEPROM_2232H) eeprom;
			
			// A UART port sets no mode bit and decodes back as mode 0. Otherwise FIFO takes
			// priority over FIFOTarget. The fallback FLAG_C (0x0004) decodes as A_FastSerial,
			// because decodeEeprom maps a mode value of 4 to that field.
			if(!ft_eeprom.A_UART)
			{
				if(ft_eeprom.A_FIFO)
					data[0x00] |= FLAG_A;
				else if(ft_eeprom.A_FIFOTarget)
					data[0x00] |= FLAG_B;
				else
					data[0x00] |= FLAG_C;				
			}
			
			if(ft_eeprom.A_LoadVCP)
				data[0x00] |= FLAG_D;
			
			if(!ft_eeprom.B_UART)
			{
				if(ft_eeprom.B_FIFO)
					data[0x00] |= FLAG_E;
				else if(ft_eeprom.B_FIFOTarget)
					data[0x00] |= FLAG_F;
				else
					data[0x00] |= FLAG_G;				
			}
			
			if(ft_eeprom.B_LoadVCP)
				data[0x00] |= FLAG_H;
			
			if(ft_eeprom.PowerSaveEnable)
				data[0x00] |= FLAG_L;

			data[0x01] = ft_eeprom.VendorId;
			
			data[0x02] = ft_eeprom.ProductId;
			
			data[0x03] = 0x0700;
		
			data[0x04] = buildPowerWord(eeprom);
			
			data[0x05] = buildFlags(eeprom);
			
			data[0x06] = 0; 
			
			byte AL_DriveCurrent = ft_eeprom.AL_DriveCurrent;
			// A drive current of -1 is stored as 0 for this and the other three groups.
			if(AL_DriveCurrent == -1) AL_DriveCurrent = 0;
			
			data[0x06] = (short) AL_DriveCurrent;
			
			if(ft_eeprom.AL_SlowSlew)
				data[0x06] |= SLOW_SLEW_AL;
			
			if(ft_eeprom.AL_SchmittInput)
				data[0x06] |= SCHMITT_AL;
			
			byte AH_DriveCurrent = ft_eeprom.AH_DriveCurrent;
			if(AH_DriveCurrent == -1) AH_DriveCurrent = 0;
			
			// AH sits in bits 4-5. decodeEeprom reads it back through AH_DRIVE_MASK, so only the
			// values 0 to 3 return.
			data[0x06] |= (short) AH_DriveCurrent << 4;

			if(ft_eeprom.AH_SlowSlew)
				data[0x06] |= SLOW_SLEW_AH;
			
			if(ft_eeprom.AH_SchmittInput)
				data[0x06] |= SCHMITT_AH;			
			
			byte BL_DriveCurrent = ft_eeprom.BL_DriveCurrent;
			if(BL_DriveCurrent == -1) BL_DriveCurrent = 0;
				
			data[0x06] |= (short) BL_DriveCurrent << 8;

			if(ft_eeprom.BL_SlowSlew)
				data[0x06] |= SLOW_SLEW_BL;
			
			if(ft_eeprom.BL_SchmittInput)
				data[0x06] |= SCHMITT_BL;
			
			byte BH_DriveCurrent = ft_eeprom.BH_DriveCurrent;
			if(BH_DriveCurrent == -1) BH_DriveCurrent = 0;
			
			data[0x06] |= (short) (BH_DriveCurrent << 12);

			if(ft_eeprom.BH_SlowSlew)
				data[0x06] |= SLOW_SLEW_BH;
			
			if(ft_eeprom.BH_SchmittInput)
				data[0x06] |= SCHMITT_BH;
			
			// Chip 0x46 uses PnP-style string pointers and starts its strings at word 0x0D; other
			// chips start at word 0x4D.
			int strOffset = chipType == 0x46 ? 0x0D : 0x4D;
			boolean usePnP = chipType == 0x46 ? true : false;
			// writeString returns the next free word, and the calls are chained so each string
			// follows the previous one. Its pointer goes into word 0x07, 0x08 or 0x09.
			strOffset = writeString(ft_eeprom.Manufacturer, data, strOffset, 0x07, usePnP);
			strOffset = writeString(ft_eeprom.Product, data, strOffset, 0x08, usePnP);
			if(ft_eeprom.SerNumEnable)
				writeString(ft_eeprom.SerialNumber, data, strOffset, 0x09, usePnP);
			
			// TPRDRV values 0 to 3 are stored shifted left by three into bits 3-4, so 2 becomes
			// 0x0010. Any other value is stored as 0.
			switch(ft_eeprom.TPRDRV)
			{
			case 0x00000000:
				data[0x0B] = TPRDRV_NONE;
				break;
			case 0x00000001:
				data[0x0B] = 0x0008;
				break;
			case 0x00000002:
				data[0x0B] = 0x0010;
				break;
			case 0x00000003:
				data[0x0B] = 0x0018;
				break;
			default:
				data[0x0B] = TPRDRV_NONE;
				break;				
			}
			
			data[0x0C] = super.chipType;
			
			// The check runs after the whole image is built but before anything reaches the
			// device.
			if(!((data[0x01] != 0) && (data[0x02] != 0)))
				return 2;	
			
			// The whole image is handed over together with the index of the last word.
			writeWithChecksum(data, super.wordCount - 1);	
			
			return 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 1;
		}
	}

	/**
	 * Returns a default object without reading the device when detected is set. Returns null if
	 * any read or decode step throws.
	 */
	@Override
	public FT_EEPROM decodeEeprom() 
	{
		FT_EEPROM_2232H ft_eeprom = new FT_EEPROM_2232H();
		int[] eeData = new int[super.wordCount]; 
		
		if(super.detected)
		{
		    return ft_eeprom;
        }

		try 
		{
		    // All words are read up front, so the field decoding and readString work only on this
		    // copy.
		    for(short index = 0; index < super.wordCount; index++)	{
		        eeData[index] = super.readWord(index);
            }

			// A stuff for ft2232
			switch(eeData[0x00] & 0x0007)
			{
				// The low three bits hold port A's mode: 1 is FIFO, 2 is FIFOTarget, 4 is
				// FastSerial, and 0 or any other value is UART.
				case 0:
					ft_eeprom.A_UART = true;
					break;
				case 1:
					ft_eeprom.A_FIFO = true;
					break;
				case 2:
					ft_eeprom.A_FIFOTarget = true;
					break;
				case 4:
					ft_eeprom.A_FastSerial = true;
					break;
				default:
					ft_eeprom.A_UART = true;
					break;
			};

			if(((eeData[0x00] & 0x0008) >> 3) == 1)
			{
				ft_eeprom.A_LoadD2XX = false;
				ft_eeprom.A_LoadVCP = true;
			}
			else
			{
				ft_eeprom.A_LoadD2XX = true;
				ft_eeprom.A_LoadVCP = false;
			}

			// B stuff for ft2232
			switch(((eeData[0x00] & 0x0700) >> 8))
			{
				// Bits 8-10 hold port B's mode, coded the same way as port A's. Bit 11 selects VCP
				// and bit 15 selects power save.
				case 0:
					ft_eeprom.B_UART = true;
					break;
				case 1:
					ft_eeprom.B_FIFO = true;
					break;
				case 2:
					ft_eeprom.B_FIFOTarget = true;
					break;
				case 4:
					ft_eeprom.B_FastSerial = true;
					break;
				default:
					ft_eeprom.B_UART = true;
					break;
			};

			if(((eeData[0x00] & 0x0800) >> 11) == 1)
			{
				ft_eeprom.B_LoadVCP = true;
				ft_eeprom.B_LoadD2XX = false;
			}
			else
			{
				ft_eeprom.B_LoadVCP = false;
				ft_eeprom.B_LoadD2XX = true;
			}

			if(((eeData[0x00] & 0x8000) >> 15) == 1)
				ft_eeprom.PowerSaveEnable = true;
			else
				ft_eeprom.PowerSaveEnable = false;

			// The casts to short make ids above 0x7FFF negative.
			ft_eeprom.VendorId = (short) eeData[0x01];
			ft_eeprom.ProductId = (short) eeData[0x02];

			super.decodePowerFlags(ft_eeprom, eeData[0x04]);
			super.applyFlags(ft_eeprom, eeData[0x05]);

			// Each two-bit drive field can only hold 0 to 3, so every case is covered. Any other
			// field keeps its default.
			switch((eeData[0x06] & AL_DRIVE_MASK))
			{
				case 0x00000000:
					ft_eeprom.AL_DriveCurrent = 0x00;
					break;
				case 0x00000001:
					ft_eeprom.AL_DriveCurrent = 0x01;
					break;
				case 0x00000002:
					ft_eeprom.AL_DriveCurrent = 0x02;
					break;
				case 0x00000003:
					ft_eeprom.AL_DriveCurrent = 0x03;
					break;
				default:
					break;			
			}

			if((eeData[0x06] & SLOW_SLEW_AL) == SLOW_SLEW_AL)
				ft_eeprom.AL_SlowSlew = true;
			else
				ft_eeprom.AL_SlowSlew = false;

			if((eeData[0x06] & SCHMITT_AL) == SCHMITT_AL)
				ft_eeprom.AL_SchmittInput = true;
			else
				ft_eeprom.AL_SchmittInput = false;

			switch((eeData[0x06] & AH_DRIVE_MASK) >> 4)
			{
				case 0x00000000:
					ft_eeprom.AH_DriveCurrent = 0x00;
					break;
				case 0x00000001:
					ft_eeprom.AH_DriveCurrent = 0x01;
					break;
				case 0x00000002:
					ft_eeprom.AH_DriveCurrent = 0x02;
					break;
				case 0x00000003:
					ft_eeprom.AH_DriveCurrent = 0x03;
					break;
				default:
					break;		
			}

			if((eeData[0x06] & SLOW_SLEW_AH) == SLOW_SLEW_AH)
				ft_eeprom.AH_SlowSlew = true;
			else
				ft_eeprom.AH_SlowSlew = false;

			if((eeData[0x06] & SCHMITT_AH) == SCHMITT_AH)
				ft_eeprom.AH_SchmittInput = true;
			else
				ft_eeprom.AH_SchmittInput = false;

			switch((eeData[0x06] & BL_DRIVE_MASK) >> 8)
			{
				case 0x0000:
					ft_eeprom.BL_DriveCurrent = 0x00;
					break;
				case 0x0001:
					ft_eeprom.BL_DriveCurrent = 0x01;
					break;
				case 0x0002:
					ft_eeprom.BL_DriveCurrent = 0x02;
					break;
				case 0x0003:
					ft_eeprom.BL_DriveCurrent = 0x03;
					break;
				default:
					break;			
			}

			if((eeData[0x06] & SLOW_SLEW_BL) == SLOW_SLEW_BL)
				ft_eeprom.BL_SlowSlew = true;
			else
				ft_eeprom.BL_SlowSlew = false;

			if((eeData[0x06] & SCHMITT_BL) == SCHMITT_BL)
				ft_eeprom.BL_SchmittInput = true;
			else
				ft_eeprom.BL_SchmittInput = false;

			switch((eeData[0x06] & BH_DRIVE_MASK) >> 12)
			{
				case 0x0000:
					ft_eeprom.BH_DriveCurrent = 0x00;
					break;
				case 0x0001:
					ft_eeprom.BH_DriveCurrent = 0x01;
					break;
				case 0x0002:
					ft_eeprom.BH_DriveCurrent = 0x02;
					break;
				case 0x0003:
					ft_eeprom.BH_DriveCurrent = 0x03;
					break;
				default:
					break;			
			}

			if((eeData[0x06] & SLOW_SLEW_BH) == SLOW_SLEW_BH)
				ft_eeprom.BH_SlowSlew = true;
			else
				ft_eeprom.BH_SlowSlew = false;

			if((eeData[0x06] & SCHMITT_BH) == SCHMITT_BH)
				ft_eeprom.BH_SchmittInput = true;
			else
				ft_eeprom.BH_SchmittInput = false;

			// After masking with 0x0018 and shifting, the value is at most 3.
			short tprdrv = (short) ((eeData[0x0B] & TPRDRV_MASK) >> 3);
			if(tprdrv < 4)
				ft_eeprom.TPRDRV = (int) tprdrv;
			else
				ft_eeprom.TPRDRV = 0;

			// The low byte is a byte address. For chip 0x46 the 0x80 bit is removed before
			// halving, so 0x9A gives (0x9A - 0x80) / 2 = 0x0D, while on other chips 0x9A / 2 =
			// 0x4D. Both match the start offsets used in encodeEeprom.
			int pos = eeData[0x07] & 0x00FF;

			if(chipType == 0x46)
				pos = (pos - 0x80) / 2;
			else
				pos = pos / 2;
			
			ft_eeprom.Manufacturer = super.readString(pos, eeData);

			if(chipType == 0x46)
				pos = ((eeData[0x08] & 0x00FF) - 0x80) / 2;
			else
				pos = (eeData[0x08] & 0x00FF) / 2;
			
			ft_eeprom.Product = super.readString(pos, eeData);

			if(chipType == 0x46)
				pos = ((eeData[0x09] & 0x00FF) - 0x80) / 2;
			else
				pos = (eeData[0x09] & 0x00FF) / 2;
			
			ft_eeprom.SerialNumber = super.readString(pos, eeData);
			
			return ft_eeprom;
		} 
		catch (Exception e) 
		{			
			return null;
		}	
	}

	/**
	 * Returns null for length 0 or a length above getEepromSize. Otherwise it reads ceil(length /
	 * 2) words starting at the first word of the user area.
	 */
	@Override
	public byte[] readBytes(int length)
	{
		byte[] bytes = new byte[length];
		
		if(length != 0 && (length <= this.getEepromSize()))
		{
			// This works out to strlen from getEepromSize, so with strlen 30 reading starts at
			// word 30.
			short wordAddr = (short) (super.wordCount - (this.getEepromSize() / 2) - 2);
			
			for(int count = 0; count < length; count += 2, wordAddr++)
			{
				int wordData = super.readWord(wordAddr);						
				
				if((count + 1) < length)										
					bytes[count + 1] = (byte) ((wordData & 0xFF00) >> 8);					
				// Each word gives its low byte first. With an odd length, the last word's high
				// byte is dropped.
				bytes[count] = (byte) (wordData & 0x00FF);		
			}
			
			return bytes;	
		}
		else
			return null;
	}
	
	@Override
	public int writeBytes(byte[] bytes)
	{		
		// Returns 0 if the bytes don't fit or if the image's vendor or product id word is zero.
		// Otherwise it returns bytes.length. An empty array rewrites the current image unchanged.
		if(bytes.length <= this.getEepromSize())
		{
			int[] wordData = new int[super.wordCount];
			
			// The full image is read first, so words outside the written span keep their current
			// values when the image is written back.
			for(short wordAddr = 0; wordAddr < super.wordCount; wordAddr++)
				wordData[wordAddr] = super.readWord(wordAddr);
			
			short wordAddr = (short) (super.wordCount - (this.getEepromSize() / 2) - 2);
			
			for(short index = 0; index < bytes.length; index += 2, wordAddr++)
			{
				// Bytes are packed low byte first. With an odd length, the last word's high byte
				// is 0, so {0x41, 0x42, 0x43} gives the words 0x4241 and 0x0043.
				wordData[wordAddr] = (((index + 1) < bytes.length ? bytes[index + 1] & 0xFF : 0) << 8) | ((bytes[index]) & 0xFF);			
			}
			
			// The image is checked after the overlay, since the user area could reach words 1 and
			// 2 if strlen is small.
			if(!((wordData[0x01] != 0) && (wordData[0x02] != 0)))
				return 0;	
			
			super.writeWithChecksum(wordData, super.wordCount - 1);	
			
			return bytes.length;
		}
		else
			return 0;
	}
	
}
