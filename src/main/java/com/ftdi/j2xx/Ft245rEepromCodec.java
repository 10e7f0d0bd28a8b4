/*
 * Translates between an FT_EEPROM_245R settings object and the 80-word EEPROM image of an
 * FT245R-class device. It also exposes the words left free after the string descriptors as a user
 * byte area. encodeEeprom and writeBytes first read the whole image with readWord and change only
 * their own words. They then pass the array to writeWithChecksum with the checksum at word 63, so
 * untouched words go back as they were. Around each write the latency timer is set to 119 and then
 * restored. getEepromSize derives the user area from the string lengths in words 7 to 9, and
 * readBytes and writeBytes both place that area so it ends at word 61.
 */
package com.ftdi.j2xx;

public class Ft245rEepromCodec extends EepromCodec {
    /**
     * Static, so it holds the device of whichever instance was constructed last and is shared by
     * all instances; the methods here only assign it and work through ownDevice.
     */
    public static FT_Device device4;
    private final FT_Device ownDevice;
  /**
   * Image length in words used by encodeEeprom; decodeEeprom and writeBytes use the literal 80 for
   * the same count.
   */
  public static final short WORD_COUNT = 80;

    public Ft245rEepromCodec(final FT_Device device) {
        super(device);
        device4 = device;
        ownDevice = device;
    }

    /**
     * Takes the high byte of words 7, 8 and 9, halves each, and adds 12 header words plus one
     * extra word each for the second and third strings. It subtracts that total from 63 and
     * doubles the rest to get bytes. For high bytes 10, 20 and 10: 5 + 12 + 10 + 1 + 5 + 1 = 34,
     * so (63 - 34) * 2 = 58 bytes. Each call reads three words from the device.
     */
    @Override
    public int getEepromSize() {
        return (63 - (((this.readWord((short)7) & '\uff00') >> 8) / 2 + 12 + ((this.readWord((short)8) & '\uff00') >> 8) / 2 + 1 + ((this.readWord((short)9) & '\uff00') >> 8) / 2 + 1)) * 2;
    }

    /**
     * Returns 1 unless the object is exactly an FT_EEPROM_245R (a subclass is refused too).
     * Returns 2, writing nothing, when the vendor or product ID is zero, 1 on any exception, and 0
     * after a write.
     */
    @Override
    public short encodeEeprom(FT_EEPROM eeprom) {
      short status;
      int offset = 0;
      int[] words;
        words = new int[WORD_COUNT];

        if (eeprom.getClass() != FT_EEPROM_245R.class) {
            return 1;
        } else {
            FT_EEPROM_245R eeprom245r = (FT_EEPROM_245R)eeprom;

            try {
                int flags;
                // Starting from the stored image keeps words this method never sets, such as the
                // user area, at their current values.
                for(status = 0; status < WORD_COUNT; ++status) {
                    words[status] = this.readWord(status);
                }

                // Keeps the high byte of word 0 and clears its low byte, so only the oscillator,
                // HighIO and LoadVCP bits can be set there.
                flags = words[0] & '\uff00';
                if (eeprom245r.HighIO) {
                    flags |= 4;
                }

                if (eeprom245r.LoadVCP) {
                    flags |= 8;
                }

                if (eeprom245r.ExternalOscillator) {
                    flags |= 2;
                } else {
                    flags &= 65533;
                }

                words[0] = flags;
                words[1] = eeprom245r.VendorId;
                words[2] = eeprom245r.ProductId;
                // Word 3 is set to 0x0600 on every encode.
                words[3] = 1536;
                words[4] = this.buildPowerWord(eeprom);
                // The flag word from buildFlags gets the eight invert bits in its high byte, from
                // 0x100 for TXD up to 0x8000 for RI.
                flags = this.buildFlags(eeprom);
                if (eeprom245r.InvertTXD) {
                    flags |= 256;
                }

                if (eeprom245r.InvertRXD) {
                    flags |= 512;
                }

                if (eeprom245r.InvertRTS) {
                    flags |= 1024;
                }

                if (eeprom245r.InvertCTS) {
                    flags |= 2048;
                }

                if (eeprom245r.InvertDTR) {
                    flags |= 4096;
                }

                if (eeprom245r.InvertDSR) {
                    flags |= 8192;
                }

                if (eeprom245r.InvertDCD) {
                    flags |= 16384;
                }

                if (eeprom245r.InvertRI) {
                    flags |= '耀';
                }

                words[5] = flags;
                // Each of CBus0 to CBus3 fills four bits of word 10, CBus0 in bits 0-3 up to CBus3
                // in bits 12-15; CBus4 goes alone into word 11.
                words[10] = eeprom245r.CBus0 | eeprom245r.CBus1 << 4 | eeprom245r.CBus2 << 8 | eeprom245r.CBus3 << 12;
                words[11] = eeprom245r.CBus4;
                // Strings are packed from word 12 onward, each writeString returning the word
                // after the one it wrote; 7, 8 and 9 are the words decodeEeprom later reads the
                // string pointers from.
                offset = 12;
                offset = this.writeString(eeprom245r.Manufacturer, words, offset, 7, true);
                offset = this.writeString(eeprom245r.Product, words, offset, 8, true);
                // With SerNumEnable off no serial string is packed and word 9 keeps the value read
                // from the device.
                if (eeprom245r.SerNumEnable) {
                    this.writeString(eeprom245r.SerialNumber, words, offset, 9, true);
                }

                status = 0;
                if (words[1] == 0 || words[2] == 0) {
                    status = 2;
                } else {
                    // The latency timer is raised while the EEPROM is written.
                    byte latencyTimer = ownDevice.getLatencyTimer();
                    ownDevice.setLatencyTimer((byte)119);
                    this.writeWithChecksum(words, CHECKSUM_INDEX);
                    ownDevice.setLatencyTimer(latencyTimer);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception the stack trace is printed and status 1 is returned, not the 0
                // of a successful write.
                status = 1;
            }

            return status;
        }
    }


  /**
   * Reads all 80 words into a new FT_EEPROM_245R and returns null if any read throws; each boolean
   * is set both ways, so the result follows the image rather than defaults.
   */
  @Override
  public FT_EEPROM decodeEeprom()
  {
    FT_EEPROM_245R r = new FT_EEPROM_245R();

    int[] values = new int[80];
    try
    {
      for (short i = 0; i < 80; i = (short)(i + 1)) {
        values[i] = readWord(i);
      }
      int i = values[0];
      if ((i & 0x4) == 4) {
        r.HighIO = true;
      } else {
        r.HighIO = false;
      }
      if ((i & 0x8) == 8) {
        r.LoadVCP = true;
      } else {
        r.LoadVCP = false;
      }
      if ((i & 0x2) == 2) {
        r.ExternalOscillator = true;
      } else {
        r.ExternalOscillator = false;
      }
      r.VendorId = ((short)values[1]);

      r.ProductId = ((short)values[2]);

      // Word 4 and word 5 go through the base decoders first; the invert bits are then taken from
      // the high byte of word 5, mirroring encodeEeprom.
      decodePowerFlags(r, values[4]);

      i = values[5];
      applyFlags(r, i);

      i = values[5];
      if ((i & 0x100) == 256) {
        r.InvertTXD = true;
      } else {
        r.InvertTXD = false;
      }
      if ((i & 0x200) == 512) {
        r.InvertRXD = true;
      } else {
        r.InvertRXD = false;
      }
      if ((i & 0x400) == 1024) {
        r.InvertRTS = true;
      } else {
        r.InvertRTS = false;
      }
      if ((i & 0x800) == 2048) {
        r.InvertCTS = true;
      } else {
        r.InvertCTS = false;
      }
      if ((i & 0x1000) == 4096) {
        r.InvertDTR = true;
      } else {
        r.InvertDTR = false;
      }
      if ((i & 0x2000) == 8192) {
        r.InvertDSR = true;
      } else {
        r.InvertDSR = false;
      }
      if ((i & 0x4000) == 16384) {
        r.InvertDCD = true;
      } else {
        r.InvertDCD = false;
      }
      if ((i & 0x8000) == 32768) {
        r.InvertRI = true;
      } else {
        r.InvertRI = false;
      }
      i = values[10];

      r.CBus0 = ((byte)(i & 0xF));
      r.CBus1 = ((byte)((i & 0xF0) >> 4));
      r.CBus2 = ((byte)((i & 0xF00) >> 8));
      r.CBus3 = ((byte)((i & 0xF000) >> 12));
      r.CBus4 = ((byte)(values[11] & 0xFF));

      // A string's start word is the pointer's low byte less 128, halved: a low byte of 152 gives
      // (152 - 128) / 2 = 12, the word where encodeEeprom places the manufacturer string.
      int offset = (values[7] & 0xFF) - 128;
      offset /= 2;
      r.Manufacturer = readString(offset, values);

      offset = (values[8] & 0xFF) - 128;
      offset /= 2;
      r.Product = readString(offset, values);

      offset = (values[9] & 0xFF) - 128;
      offset /= 2;
      // The serial string is read without checking any enable setting.
      r.SerialNumber = readString(offset, values);

      return r;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Returns length bytes from the start of the user area, or null for a zero length or one larger
   * than getEepromSize.
   */
  @Override
  public byte[] readBytes(int length)
  {
    byte[] bytes = new byte[length];
    if ((length == 0) || (length > getEepromSize())) {
      return null;
    }
    // The area starts at word 62 - size / 2: for 58 bytes that is word 33, so 29 words, 33 to 61,
    // are read. getEepromSize reads the device again here.
    short offset = (short)(62 - getEepromSize() / 2);

    int i = 0;
    while (i < length)
    {
      int tmp = offset++; int value = readWord((short)tmp);
      // Each word holds two bytes with the low byte first. When the length is odd, the high byte
      // of the last word is dropped.
      if (i + 1 < length) {
        bytes[(i + 1)] = ((byte)((value & 0xFF00) >> 8));
      }
      bytes[i] = ((byte)(value & 0xFF));
      i += 2;
    }
    return bytes;
  }

  /**
   * Returns data.length after writing, or 0 with nothing written when data exceeds the user area
   * or the merged image has a zero vendor or product ID. Empty data rewrites the unchanged image
   * and returns 0.
   */
  @Override
  public int writeBytes(byte[] data)
  {
    if (data.length > getEepromSize()) {
      return 0;
    }
    int[] write = new int[80];
    short i = 0;
    while (i < 80)
    {
      write[i] = readWord((short)i);i++;
    }
    // Same start word as readBytes, so byte 0 written here is byte 0 read back.
    int eeP = (short)(62 - getEepromSize() / 2 & 0xFFFF);
    i = 0;
    while (i < data.length)
    {
      int hb = 0;
      if (i + 1 < data.length) {
        hb = data[(i + 1)] & 0xFF;
      }
      int lb = data[i] & 0xFF;
      // Bytes go in low byte first, as readBytes takes them, so a pair reads back in order.
      int valu = hb << 8 | lb;
      write[eeP] = valu;
      i = (short)(i + 2);
      eeP++;
    }
    // Tested on the merged image, so a device whose stored IDs are zero refuses every user-area
    // write.
    if ((write[1] == 0) || (write[2] == 0)) {
      return 0;
    }
    byte Timer = ownDevice.getLatencyTimer();

    ownDevice.setLatencyTimer((byte)119);
    writeWithChecksum(write, 63);
    ownDevice.setLatencyTimer(Timer);

    return data.length;
  }

  /**
   * Writes one word straight to the device without touching the image or recomputing the checksum.
   * Offsets of 1024 or more return false, and success means the transfer returned 0.
   */
  @Override
  public boolean writeWord(short offset, short value)
  {
    int ivalue = value & 0xFFFF;
    int iIndex = offset & 0xFFFF;

    if (offset >= 1024) {
      return false;
    }
    byte Timer = ownDevice.getLatencyTimer();
    ownDevice.setLatencyTimer((byte)119);
    // Vendor request 0x91 writes a single EEPROM word.
    boolean ok = ownDevice.getConnection().controlTransfer(64, 145, ivalue, iIndex, null, 0, 0) == 0;

    ownDevice.setLatencyTimer(Timer);
    return ok;
  }

  /**
   * Checksum word passed to writeWithChecksum by encodeEeprom; writeBytes uses the literal 63.
   */
  public static final short CHECKSUM_INDEX = 63;
  public static final short ADDRESS_LIMIT = 1024;
  /**
   * Bit values of words 0 and 5; the methods above use the same numbers as literals.
   */
  public static final int EXTERNAL_OSCILLATOR_FLAG = 2;
  public static final int HIGH_IO_FLAG = 4;
  public static final int LOAD_VCP_FLAG = 8;
  public static final int INVERT_TXD_FLAG = 256;
  public static final int INVERT_RXD_FLAG = 512;
  public static final int INVERT_RTS_FLAG = 1024;
  public static final int INVERT_CTS_FLAG = 2048;
  public static final int INVERT_DTR_FLAG = 4096;
  public static final int INVERT_DSR_FLAG = 8192;
  public static final int INVERT_DCD_FLAG = 16384;
  public static final int INVERT_RI_FLAG = 32768;
}
