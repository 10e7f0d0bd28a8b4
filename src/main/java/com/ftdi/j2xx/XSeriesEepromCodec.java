/*
 * Maps FT_EEPROM_X_Series settings to and from a 128-word image and treats the free words after
 * the strings as a byte area. encodeEeprom and writeBytes both first read every word from the
 * device, change their part of the array, then pass the whole array to writeChecksumBlock. That
 * method rewrites words 0 to 17 and 64 up to the last word, and stores a checksum in the last
 * word. decodeEeprom reads the image back into a new settings object. getEepromSize, readBytes and
 * writeBytes find the byte area from the serial string pointer in word 9.
 */
package com.ftdi.j2xx;

public class XSeriesEepromCodec extends EepromCodec {

    /**
     * Bits 4 and 5 of word 6 hold the AC drive level; AD_DRIVE_MASK covers bits 0 and 1.
     */
    public static final int AC_DRIVE_MASK= 48;

    public static final int RTS_INVERT_BIT = 1024;

    public static final int POWER_SAVE_BIT = 64;

    public static final int I2C_DISABLE_SCHMITT_BIT = 128;

    public static final int TXD_INVERT_BIT = 256;

    public static final int RXD_INVERT_BIT = 512;

    public static final int PULL_DOWN_BIT = 4;

    /**
     * Overwritten by every constructor call, so it holds the device of the most recent instance.
     */
    public static FT_Device CURRENT_DEVICE;

    public static final int AD_DRIVE_MASK = 3;

    public static final int CTS_INVERT_BIT = 2048;

    public static final int BCD_ENABLE_BIT = 1;

    public static final int RS485_ECHO_BIT = 8;

    public static final int FT1248_FLOW_CONTROL_BIT = 64;

    public static final int DTR_INVERT_BIT = 4096;

    public static final int BCD_DISABLE_SLEEP_BIT = 4;

    public static final int SER_NUM_BIT = 8;

    public static final int A_LOAD_VCP_BIT = 128;

    public static final int FT1248_LSB_BIT = 32;

    public static final int DSR_INVERT_BIT = 8192;

    /**
     * Word whose high byte decodeEeprom stores into chipType.
     */
    public static final int CHIP_INDEX = 73;

    public static final short EEPROM_SIZE_WORDS = 1024;

    public static final int DCD_INVERT_BIT = 16384;

    public static final String PRODUCT_ID_TEXT = "6015";

    public static final int RI_INVERT_BIT = 32768;

    public static final int FT1248_CLOCK_POLARITY_BIT = 16;

    public static final byte DRIVE_LEVEL_0 = 0;

    public static final byte DRIVE_LEVEL_2 = 2;

    public static final byte DRIVE_LEVEL_1 = 1;

    public static final byte DRIVE_LEVEL_3 = 3;

    public static final int BCD_FORCE_PWREN_BIT = 2;

    public static final int A_LOAD_VCP_FLAG = 128;

    public static final int POWER_SAVE_FLAG = 64;

    @Override
    public int getEepromSize() {
        // Word 9 points at the serial string: its low byte is the byte address and its high byte
        // the byte length including the header. Halving them gives start word a and length b in
        // words, and the byte area runs from word a + b + 1 to word wordCount - 3. Example: serial
        // at word 90 with length 6 gives a = 90, b = 3, and (128 - 2 - 94) * 2 = 64 bytes in words
        // 94 to 125.
        int index = readWord((short) 9);
        int a = (index & 0x00ff) / 2;
        int b = ((index & 0xff00) >> 8) / 2;
        return (this.wordCount - 2 - (a + b + 1)) * 2;
    }

    @Override
    public short encodeEeprom(FT_EEPROM eeprom) {
        // Stays 1, with no device access, unless eeprom's class is exactly FT_EEPROM_X_Series; 0
        // means the image was written, and 2 means VendorId or ProductId was zero.
        short status = (short) 1;
        int[] underlyingData = new int[this.wordCount];
        if (eeprom.getClass() == FT_EEPROM_X_Series.class) {
            FT_EEPROM_X_Series xeeprom = (FT_EEPROM_X_Series) eeprom;
            // read all words
            for (short address = (short) 0; address < this.wordCount; address++) {
                // Starting from the current contents keeps every word this method does not set,
                // including the byte area, and word 9 when serial numbers are off.
                underlyingData[address] = readWord(address);
            }

            try {
                // Word 0 is rebuilt from scratch: bits 1, 2, 4, 8 and 128 come from the boolean
                // options, and bit 64 is added below only when power saving is allowed.
                underlyingData[0] = 0;

                if (xeeprom.BCDEnable)
                    underlyingData[0] |= BCD_ENABLE_BIT;
                if (xeeprom.BCDForceCBusPWREN)
                    underlyingData[0] |= BCD_FORCE_PWREN_BIT;
                if (xeeprom.BCDDisableSleep)
                    underlyingData[0] |= BCD_DISABLE_SLEEP_BIT;
                if (xeeprom.RS485EchoSuppress)
                    underlyingData[0] |= RS485_ECHO_BIT;
                if (xeeprom.A_LoadVCP)
                    underlyingData[0] |= A_LOAD_VCP_FLAG;
                if (xeeprom.PowerSaveEnable) {
                    boolean okToEnablePowerSave = false;
                    okToEnablePowerSave |= (xeeprom.CBus0 == 17);
                    okToEnablePowerSave |= (xeeprom.CBus1 == 17);
                    okToEnablePowerSave |= (xeeprom.CBus2 == 17);
                    okToEnablePowerSave |= (xeeprom.CBus3 == 17);
                    okToEnablePowerSave |= (xeeprom.CBus4 == 17);
                    okToEnablePowerSave |= (xeeprom.CBus5 == 17);
                    okToEnablePowerSave |= (xeeprom.CBus6 == 17);
                    // power saving needs one CBus pin set to signal 17
                    if (!okToEnablePowerSave) {
                        // Returning here leaves the device unwritten.
                        return (short) 1;
                    }
                    underlyingData[0] |= POWER_SAVE_FLAG;
                }

                underlyingData[1] = xeeprom.VendorId;
                underlyingData[2] = xeeprom.ProductId;
                // Word 3 always gets 4096, whatever the settings.
                underlyingData[3] = 4096;

                underlyingData[4] = buildPowerWord(xeeprom);

                // Word 5 starts with the pull-down and serial-number bits from buildFlags, then
                // takes the FT1248, I2C and line-inversion bits 16 through 32768.
                underlyingData[5] = buildFlags(xeeprom);
                if (xeeprom.FT1248ClockPolarity)
                    underlyingData[5] |= FT1248_CLOCK_POLARITY_BIT;
                if (xeeprom.FT1248LSB)
                    underlyingData[5] |= FT1248_LSB_BIT;
                if (xeeprom.FT1248FlowControl)
                    underlyingData[5] |= FT1248_FLOW_CONTROL_BIT;
                if (xeeprom.I2CDisableSchmitt)
                    underlyingData[5] |= I2C_DISABLE_SCHMITT_BIT;
                if (xeeprom.InvertTXD)
                    underlyingData[5] |= TXD_INVERT_BIT;
                if (xeeprom.InvertRXD)
                    underlyingData[5] |= RXD_INVERT_BIT;
                if (xeeprom.InvertRTS)
                    underlyingData[5] |= RTS_INVERT_BIT;
                if (xeeprom.InvertCTS)
                    underlyingData[5] |= CTS_INVERT_BIT;
                if (xeeprom.InvertDTR)
                    underlyingData[5] |= DTR_INVERT_BIT;
                if (xeeprom.InvertDSR)
                    underlyingData[5] |= DSR_INVERT_BIT;
                if (xeeprom.InvertDCD)
                    underlyingData[5] |= DCD_INVERT_BIT;
                if (xeeprom.InvertRI)
                    underlyingData[5] |= RI_INVERT_BIT;

                // Word 6 holds the AD drive level in bits 0 to 1, slow slew in bit 2 and Schmitt
                // in bit 3, then the AC drive level in bits 4 to 5, slow slew in bit 6 and Schmitt
                // in bit 7. A drive level of -1 is stored as 0. Example: AD level 2 with slow slew
                // and AC level 1 gives 2 | 4 | 16 = 22.
                underlyingData[6] = 0;
                byte driverLevel = xeeprom.AD_DriveCurrent;
                if (xeeprom.AD_DriveCurrent == -1) {
                    driverLevel = 0;
                }
                underlyingData[6] |= driverLevel;
                if (xeeprom.AD_SlowSlew)
                    underlyingData[6] |= 4;
                if (xeeprom.AD_SchmittInput)
                    underlyingData[6] |= 8;

                driverLevel = xeeprom.AC_DriveCurrent;
                if (xeeprom.AC_DriveCurrent == -1) {
                    driverLevel = 0;
                }
                underlyingData[6] |= (short) (driverLevel << 4);
                if (xeeprom.AC_SlowSlew)
                    underlyingData[6] |= 0x40;
                if (xeeprom.AC_SchmittInput)
                    underlyingData[6] |= 0x80;

                // Strings are packed from word 80: manufacturer first, product right after it,
                // then the serial only when SerNumEnable. Their pointer words go to 7, 8 and 9,
                // and each call returns where the next string starts.
                short startAddress = 80;
                int position = writeString(xeeprom.Manufacturer, underlyingData, (int) (startAddress), 7, false);

                position = writeString(xeeprom.Product, underlyingData, position, 8, false);
                if (xeeprom.SerNumEnable) {
                    writeString(xeeprom.SerialNumber, underlyingData, position, 9, false);
                }
                // The 32-bit device ID is split, with the low 16 bits in word 11 and the rest
                // shifted down into word 12.
                underlyingData[10] = xeeprom.I2CSlaveAddress;
                underlyingData[11] = (char) (xeeprom.I2CDeviceID & 65535);
                underlyingData[12] = xeeprom.I2CDeviceID >> 16;

                // an unset CBus signal (-1) is stored as 0
                byte lowBus = xeeprom.CBus0 == -1 ? (byte) 0 : xeeprom.CBus0;
                byte highBus = xeeprom.CBus1 == -1 ? (byte) 0 : xeeprom.CBus1;
                // Words 13 to 15 each hold two CBus signals, with the even-numbered one in the low
                // byte; CBus6 sits alone in word 16.
                underlyingData[13] = (short) (lowBus | (highBus << 8));
                lowBus = xeeprom.CBus2 == -1 ? (byte) 0 : xeeprom.CBus2;
                highBus = xeeprom.CBus3 == -1 ? (byte) 0 : xeeprom.CBus3;
                underlyingData[14] = (short) (lowBus | (highBus << 8));
                lowBus = xeeprom.CBus4 == -1 ? (byte) 0 : xeeprom.CBus4;
                highBus = xeeprom.CBus5 == -1 ? (byte) 0 : xeeprom.CBus5;
                underlyingData[15] = (short) (lowBus | (highBus << 8));
                underlyingData[16] = (short) (xeeprom.CBus6 == -1 ? (byte) 0 : xeeprom.CBus6);

                // poor mans validation
                if (underlyingData[1] == 0 || underlyingData[2] == 0)
                    status = (short) 2;
                else {
                    // wordCount - 1 makes the last word of the image hold the checksum.
                    status = writeChecksumBlock(underlyingData, this.wordCount - 1) ? (short) 0 : (short) 1;
                }
            } catch (Exception ex) {
                // Any exception, for example from a null string in writeString, prints its trace
                // and reports 1.
                ex.printStackTrace();
                return (short) 1;
            }
        }
        return status;
    }

    @Override
    public FT_EEPROM decodeEeprom() {
        // Returns null if reading or parsing throws; otherwise it returns a new object filled from
        // the device's current words.
        FT_EEPROM_X_Series eeprom = null;
        int[] underlyingData = new int[this.wordCount];
        try {
            // Every word is read first, so all later decoding works from one snapshot.
            for (short address = (short) 0; address < this.wordCount; address = (short) (address + 1)) {
                underlyingData[address] = readWord(address);
            }
            int tmp = underlyingData[0];

            eeprom = new FT_EEPROM_X_Series();
            if ((tmp & BCD_ENABLE_BIT) > 0) {
                eeprom.BCDEnable = true;
            } else {
                eeprom.BCDEnable = false;
            }
            if ((tmp & BCD_FORCE_PWREN_BIT) > 0) {
                eeprom.BCDForceCBusPWREN = true;
            } else {
                eeprom.BCDForceCBusPWREN = false;
            }
            if ((tmp & BCD_DISABLE_SLEEP_BIT) > 0) {
                eeprom.BCDDisableSleep = true;
            } else {
                eeprom.BCDDisableSleep = false;
            }
            if ((tmp & RS485_ECHO_BIT) > 0) {
                eeprom.RS485EchoSuppress = true;
            } else {
                eeprom.RS485EchoSuppress = false;
            }
            if ((tmp & POWER_SAVE_FLAG) > 0) {
                eeprom.PowerSaveEnable = true;
            } else {
                eeprom.PowerSaveEnable = false;
            }
            // A_LoadVCP and A_LoadD2XX are always set opposite each other, from bit 128 of word 0.
            if ((tmp & A_LOAD_VCP_FLAG) > 0) {
                eeprom.A_LoadVCP = true;
                eeprom.A_LoadD2XX = false;
            } else {
                eeprom.A_LoadVCP = false;
                eeprom.A_LoadD2XX = true;
            }
            eeprom.VendorId = (short) underlyingData[1];
            eeprom.ProductId = (short) underlyingData[2];

            // The shared helpers decode MaxPower, SelfPowered and RemoteWakeup from word 4, and
            // the pull-down and serial-number bits from word 5; the remaining bits of word 5
            // follow.
            decodePowerFlags(eeprom, underlyingData[4]);
            applyFlags(eeprom, underlyingData[5]);

            tmp = underlyingData[5];

            if ((tmp & FT1248_CLOCK_POLARITY_BIT) > 0) {
                eeprom.FT1248ClockPolarity = true;
            } else {
                eeprom.FT1248ClockPolarity = false;
            }
            if ((tmp & FT1248_LSB_BIT) > 0) {
                eeprom.FT1248LSB = true;
            } else {
                eeprom.FT1248LSB = false;
            }
            if ((tmp & FT1248_FLOW_CONTROL_BIT) > 0) {
                eeprom.FT1248FlowControl = true;
            } else {
                eeprom.FT1248FlowControl = false;
            }
            if ((tmp & I2C_DISABLE_SCHMITT_BIT) > 0) {
                eeprom.I2CDisableSchmitt = true;
            } else {
                eeprom.I2CDisableSchmitt = false;
            }
            if ((tmp & TXD_INVERT_BIT) == TXD_INVERT_BIT) {
                eeprom.InvertTXD = true;
            } else {
                eeprom.InvertTXD = false;
            }
            if ((tmp & RXD_INVERT_BIT) == RXD_INVERT_BIT) {
                eeprom.InvertRXD = true;
            } else {
                eeprom.InvertRXD = false;
            }
            if ((tmp & RTS_INVERT_BIT) == RTS_INVERT_BIT) {
                eeprom.InvertRTS = true;
            } else {
                eeprom.InvertRTS = false;
            }
            if ((tmp & CTS_INVERT_BIT) == CTS_INVERT_BIT) {
                eeprom.InvertCTS = true;
            } else {
                eeprom.InvertCTS = false;
            }
            if ((tmp & DTR_INVERT_BIT) == DTR_INVERT_BIT) {
                eeprom.InvertDTR = true;
            } else {
                eeprom.InvertDTR = false;
            }
            if ((tmp & DSR_INVERT_BIT) == DSR_INVERT_BIT) {
                eeprom.InvertDSR = true;
            } else {
                eeprom.InvertDSR = false;
            }
            if ((tmp & DCD_INVERT_BIT) == DCD_INVERT_BIT) {
                eeprom.InvertDCD = true;
            } else {
                eeprom.InvertDCD = false;
            }
            if ((tmp & RI_INVERT_BIT) == RI_INVERT_BIT) {
                eeprom.InvertRI = true;
            } else {
                eeprom.InvertRI = false;
            }
            tmp = underlyingData[6];
            // The mask keeps two bits, so each value 0 to 3 has a case and the switch always
            // assigns.
            switch (tmp & AD_DRIVE_MASK) {
                case DRIVE_LEVEL_0:
                    eeprom.AD_DriveCurrent = DRIVE_LEVEL_0;
                    break;
                case DRIVE_LEVEL_1:
                    eeprom.AD_DriveCurrent = DRIVE_LEVEL_1;
                    break;
                case DRIVE_LEVEL_2:
                    eeprom.AD_DriveCurrent = DRIVE_LEVEL_2;
                    break;
                case DRIVE_LEVEL_3:
                    eeprom.AD_DriveCurrent = DRIVE_LEVEL_3;
                    break;
            }
            // Bits 2 and 3 give the AD slow-slew and Schmitt options; bits 6 and 7 below give the
            // AC ones.
            if ((tmp & 4) == 4) {
                eeprom.AD_SlowSlew = true;
            } else {
                eeprom.AD_SlowSlew = false;
            }
            if ((tmp & 8) == 8) {
                eeprom.AD_SchmittInput = true;
            } else {
                eeprom.AD_SchmittInput = false;
            }
            // Bits 4 and 5 shifted down give 0 to 3, so again every value has a case.
            switch ((tmp & AC_DRIVE_MASK) >> 4) {
                case DRIVE_LEVEL_0:
                    eeprom.AC_DriveCurrent = DRIVE_LEVEL_0;
                    break;
                case DRIVE_LEVEL_1:
                    eeprom.AC_DriveCurrent = DRIVE_LEVEL_1;
                    break;
                case DRIVE_LEVEL_2:
                    eeprom.AC_DriveCurrent = DRIVE_LEVEL_2;
                    break;
                case DRIVE_LEVEL_3:
                    eeprom.AC_DriveCurrent = DRIVE_LEVEL_3;
                    break;
            }
            if ((tmp & 0x40) == 0x40) {
                eeprom.AC_SlowSlew = true;
            } else {
                eeprom.AC_SlowSlew = false;
            }
            if ((tmp & 0x80) == 0x80) {
                eeprom.AC_SchmittInput = true;
            } else {
                eeprom.AC_SchmittInput = false;
            }

            eeprom.I2CSlaveAddress = underlyingData[10];

            // Only the low byte of word 12 is added back, so the decoded ID has at most 24 bits.
            eeprom.I2CDeviceID = underlyingData[11];
            eeprom.I2CDeviceID |= (0x000000ff & underlyingData[12]) << 16;

            tmp = underlyingData[13];
            // Unpacks the low and high bytes of words 13 to 15, and the low byte of word 16, in
            // the order encodeEeprom packed them.
            eeprom.CBus0 = (byte) (tmp & 0x00ff);
            eeprom.CBus1 = (byte) ((tmp >> 8) & 0x00ff);
            tmp = underlyingData[14];
            eeprom.CBus2 = (byte) (tmp & 0x00ff);
            eeprom.CBus3 = (byte) ((tmp >> 8) & 0x00ff);
            tmp = underlyingData[15];
            eeprom.CBus4 = (byte) (tmp & 0x00ff);
            eeprom.CBus5 = (byte) ((tmp >> 8) & 0x00ff);
            eeprom.CBus6 = (byte) (underlyingData[16] & 0x00ff);

            // Decoding also replaces the codec's chipType with the high byte of word 73.
            this.chipType = (short) (underlyingData[CHIP_INDEX] >> 8);

            // Pointer words hold byte addresses in their low byte, so halving gives the index of
            // the header word. Example: 0x06A0 in word 7 reads the manufacturer from word 80.
            eeprom.Manufacturer = readString(((underlyingData[7] & 0x00ff) / 2), underlyingData);
            eeprom.Product = readString(((underlyingData[8] & 0x00ff) / 2), underlyingData);
            eeprom.SerialNumber = readString(((underlyingData[9] & 0x00ff) / 2), underlyingData);
            return eeprom;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public byte[] readBytes(int length) {
        // Returns null for a zero length or one larger than getEepromSize, and reads one word per
        // two bytes. Example: length 3 reads two words and keeps only the low byte of the second.
        byte[] data = new byte[length];
        if (length == 0 || length > getEepromSize()) {
            return null;
        } else {
            // This is a + b + 1 from getEepromSize, e.g. 128 - 32 - 2 = 94.
            int offset = this.wordCount - getEepromSize() / 2 - 2;
            short address = (short) offset;
            // read the byte level and pack it into the byte buffer
            for (int i = 0; i < length; ) {
                int word = readWord(address);

                address++;

                // Each word fills two bytes, with the low byte at i and the high byte at i + 1.
                // For an odd length, the last word's high byte is dropped.
                if (i + 1 < length)
                    data[i + 1] = (byte) ((word & 0x0000ff00) >> 8);
                data[i] = (byte) (word & 0x000000ff);
                i += 2;
            }
            return data;
        }
    }

    @Override
    public int writeBytes(byte[] data) {
        // Data too long for the byte area returns 0 with nothing written.
        if (data.length > getEepromSize())
            return 0;
        else {
            // The whole image is read, so words outside the byte area are rewritten unchanged.
            int[] underlyingData = new int[this.wordCount];
            int offset;
            for (offset = 0; offset < this.wordCount; offset++) {
                underlyingData[offset] = readWord((short) offset);
            }
            // write the byte level and pack it into the byte buffer
            offset = this.wordCount - getEepromSize() / 2 - 2;
            short address = (short) offset;
            for (int i = 0; i < data.length; ) {
                // Packs two bytes per word with the low byte first, mirroring readBytes; an odd
                // final byte gets a zero high byte. Example: bytes 0x12 and 0x34 become 0x3412.
                int value = ((i + 1 < data.length) ? data[i + 1] & 0xff : 0) << 8;
                value |= data[i] & 0xff;
                underlyingData[address] = value;
                address++;
                i += 2;
            }

            // poor mans validation
            if (underlyingData[1] == 0 || underlyingData[2] == 0) {
                return 0;
            } else {
                // Returns the byte count after writing the full image with its checksum; an empty
                // array still rewrites the image and returns 0.
                writeChecksumBlock(underlyingData, this.wordCount - 1);
                return data.length;
            }
        }
    }

    /**
     * Uses the same rotate-left checksum as writeWithChecksum, but words 18 to 63 are neither
     * written nor summed. With wordLimit 127 it writes words 0 to 17 and 64 to 126, then the
     * checksum to word 127. The loop stops only when address equals wordLimit exactly.
     */
    public boolean writeChecksumBlock(int[] buffer, int wordLimit) {
        int checksum = 0xAAAA;
        int address = 0;
        while (true) {
            int value = (buffer[address] & 0xffff);
            writeWord((short) address, (short) value);
            checksum = checksum ^ value;
            // The old top bit becomes bit 0 and the rest shift up, e.g. 0xAAAA becomes 0x5555.
            checksum = (((checksum & 0x8000) > 0 ? 1 : 0) | (checksum & 0xffff) << 1 & 0xffff) & 0xffff;
            address++;
            // words 18 to 63 are skipped
            if (address == 18)
                address = 64;
            if (address == wordLimit)
                break;
        }
        writeWord((short) wordLimit, (short) checksum);
        return true;
    }

    /**
     * Starts with 128 words and chipType VALUE_ONE until detectChipType or decodeEeprom changes
     * them.
     */
    public XSeriesEepromCodec(FT_Device device) {
        super(device);
        CURRENT_DEVICE = device;
        this.wordCount = 128;
        this.chipType = ChipType.VALUE_ONE;
    }
}
