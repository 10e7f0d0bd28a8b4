/*
 * Translates between an FT_EEPROM_4232H settings object and the EEPROM image of a four-port
 * device, using the inherited wordCount and eepromType fields. The constructor runs detectChipType
 * with mode 12 before any other method is used. encodeEeprom builds a new image from zero, while
 * readBytes and writeBytes read the stored image and change only the user area that getEepromSize
 * finds after the serial string. Each write goes through writeWithChecksum with the checksum in
 * word wordCount - 1. EEPROM type 70 changes where strings start and how their pointer bytes are
 * read, so getEepromSize, encodeEeprom and decodeEeprom all test for it.
 */
package com.ftdi.j2xx;

public class Ft4232hEepromCodec extends EepromCodec {
    /**
     * Bit values of words 5, 6 and 11; the methods use the same numbers as literals, and
     * PRODUCT_CODE is not read in this class.
     */
    public static final int AH_LOAD_RI_RS485_FLAG = 8192;
    public static final int BL_LOAD_RI_RS485_FLAG = 16384;
    public static final int BH_LOAD_RI_RS485_FLAG = '耀';
    /**
     * Mode argument the constructor passes to detectChipType.
     */
    public static final byte INITIAL_MODE = 12;
    public static final String PRODUCT_CODE = "6011";
    public static final int AL_DRIVE_MASK = 3;
    public static final int AH_DRIVE_MASK = 48;
    public static final int BL_DRIVE_MASK = 768;
    public static final int BH_DRIVE_MASK = 12288;
    public static final int AL_SLOW_SLEW_FLAG = 4;
    public static final int AL_SCHMITT_FLAG = 8;
    public static final int AH_SLOW_SLEW_FLAG = 64;
    public static final int AH_SCHMITT_FLAG = 128;
    public static final int BL_SLOW_SLEW_FLAG = 1024;
    public static final int BL_SCHMITT_FLAG = 2048;
    public static final int BH_SLOW_SLEW_FLAG = 16384;
    public static final int BH_SCHMITT_FLAG = '耀';
    public static final int TPRDRV_MASK = 24;
    public static final int AL_LOAD_RI_RS485_FLAG = 4096;

    /**
     * The declared D2xxException can come from the super constructor or from detectChipType.
     */
    public Ft4232hEepromCodec(final FT_Device device) throws D2xxManager.D2xxException {
        super(device);
        this.detectChipType(INITIAL_MODE);
    }

    /**
     * Word 9 points at the serial string: its low byte, less 128 for type 70, halved, is the start
     * word, and its high byte halved is the string length in words. The user area runs from one
     * word past the string to wordCount - 2. For wordCount 128, type 70 and word 9 = 0x12B0: (176
     * - 128) / 2 = 24, 0x12 / 2 = 9, and (128 - 2 - 34) * 2 = 184 bytes.
     */
    @Override
    public int getEepromSize() {
        int word = this.readWord((short)9);
        int manufacturerLength = ((word & 255) - (this.eepromType == 70 ? 128 : 0)) / 2;
        word = ((word & '\uff00') >> 8) / 2;
        return (this.wordCount - 2 - (manufacturerLength + word + 1)) * 2;
    }

    /**
     * Returns 1 for a wrong class (a subclass included) or any exception, 2 with nothing written
     * for a zero vendor or product ID, and 0 after a write.
     */
    @Override
    public short encodeEeprom(final FT_EEPROM eeprom) {
      short status;
      int offset = 0;
      int[] words;
        // Unlike the 245R codec the stored image is not read first, so every word not set below,
        // the user area included, reaches writeWithChecksum as 0.
        words = new int[this.wordCount];
        if (eeprom.getClass() != FT_EEPROM_4232H.class) {
            return 1;
        } else {
            FT_EEPROM_4232H eeprom4232h = (FT_EEPROM_4232H)eeprom;

            try {
                // LoadVCP for ports AL, BL, AH and BH sets bits 3, 7, 11 and 15 of word 0.
                words[0] = 0;
                if (eeprom4232h.AL_LoadVCP) {
                    words[0] = 8;
                }

                if (eeprom4232h.BL_LoadVCP) {
                    words[0] |= 128;
                }

                if (eeprom4232h.AH_LoadVCP) {
                    words[0] |= 2048;
                }

                if (eeprom4232h.BH_LoadVCP) {
                    words[0] |= 32768;
                }

                words[1] = eeprom4232h.VendorId;
                words[2] = eeprom4232h.ProductId;
                // Word 3 is set to 0x0800 on every encode.
                words[3] = 2048;
                words[4] = this.buildPowerWord(eeprom);
                words[5] = this.buildFlags(eeprom);
                // The four RI/RS485 options take bits 12 to 15 of the flag word from buildFlags.
                if (eeprom4232h.AL_LoadRI_RS485) {
                    words[5] = (short)(words[5] | 4096);
                }

                if (eeprom4232h.AH_LoadRI_RS485) {
                    words[5] = (short)(words[5] | 8192);
                }

                if (eeprom4232h.BL_LoadRI_RS485) {
                    words[5] = (short)(words[5] | 16384);
                }

                if (eeprom4232h.BH_LoadRI_RS485) {
                    words[5] = (short)(words[5] | '耀');
                }

                // Word 6 holds one nibble per port, AL in bits 0-3 up to BH in bits 12-15. In each
                // nibble drive current fills the low two bits, slow slew the third and Schmitt
                // input the fourth, and a drive current of -1 is stored as 0. For AH with current
                // 2 and slow slew: 2 << 4 | 64 = 0x60.
                words[6] = 0;
                byte driveCurrent = eeprom4232h.AL_DriveCurrent == -1 ? 0 : eeprom4232h.AL_DriveCurrent;
                words[6] = driveCurrent;
                if (eeprom4232h.AL_SlowSlew) {
                    words[6] |= 4;
                }

                if (eeprom4232h.AL_SchmittInput) {
                    words[6] |= 8;
                }

                driveCurrent = eeprom4232h.AH_DriveCurrent == -1 ? 0 : eeprom4232h.AH_DriveCurrent;
                words[6] |= (short)(driveCurrent << 4);
                if (eeprom4232h.AH_SlowSlew) {
                    words[6] |= 64;
                }

                if (eeprom4232h.AH_SchmittInput) {
                    words[6] |= 128;
                }

                driveCurrent = eeprom4232h.BL_DriveCurrent == -1 ? 0 : eeprom4232h.BL_DriveCurrent;
                words[6] |= (short)(driveCurrent << 8);
                if (eeprom4232h.BL_SlowSlew) {
                    words[6] |= 1024;
                }

                if (eeprom4232h.BL_SchmittInput) {
                    words[6] |= 2048;
                }

                driveCurrent = eeprom4232h.BH_DriveCurrent == -1 ? 0 : eeprom4232h.BH_DriveCurrent;
                words[6] |= (short)(driveCurrent << 12);
                if (eeprom4232h.BH_SlowSlew) {
                    words[6] |= 16384;
                }

                if (eeprom4232h.BH_SchmittInput) {
                    words[6] |= '耀';
                }

                // Strings start at word 13 for type 70 and word 77 otherwise. The same type test
                // goes to writeString, and decodeEeprom subtracts 128 from the pointer bytes only
                // for type 70.
                if (this.eepromType == 70) {
                    offset = 13;
                } else {
                    offset = 77;
                }

                offset = this.writeString(eeprom4232h.Manufacturer, words, offset, 7, this.eepromType == 70);
                offset = this.writeString(eeprom4232h.Product, words, offset, 8, this.eepromType == 70);
                if (eeprom4232h.SerNumEnable) {
                    this.writeString(eeprom4232h.SerialNumber, words, offset, 9, this.eepromType == 70);
                }

                // TPRDRV 1, 2 and 3 become 8, 16 and 24 in bits 3-4 of word 11; 0 and any other
                // value give 0.
                switch(eeprom4232h.TPRDRV) {
                    case 0:
                    default:
                        words[11] = 0;
                        break;
                    case 1:
                        words[11] = 8;
                        break;
                    case 2:
                        words[11] = 16;
                        break;
                    case 3:
                        words[11] = 24;
                }

                // Word 12 records the EEPROM type; it is set after the strings, which start at
                // word 13 or later, so neither overwrites the other.
                words[12] = this.eepromType;
                status = 0;
                if (words[1] == 0 || words[2] == 0) {
                    status = 2;
                } else {
                    // Unlike the 245R codec, the latency timer is left as it is during this write.
                    this.writeWithChecksum(words, this.wordCount - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                status = 1;
            }

            return status;
        }
    }

    /**
     * Returns a fresh FT_EEPROM_4232H without reading when the inherited detected flag is set.
     * Returns null if a read throws, and otherwise the object filled from all wordCount words.
     */
    @Override
    public FT_EEPROM decodeEeprom() {
      FT_EEPROM_4232H r = new FT_EEPROM_4232H();

      int[] values = new int[wordCount];
      int tmp;
      if (detected) {
        return r;
      }
      try {
        for (short i = 0; i < wordCount; i = (short)(i + 1)) {
          values[i] = readWord(i);
        }
        int flags = values[0];
        // A set LoadVCP bit makes the port LoadVCP and not LoadD2XX, and a clear bit the reverse,
        // so exactly one of the pair is true.
        short varVCP = (short)((flags & 0x8) >> 3);
        if (varVCP == 1) {
          r.AL_LoadVCP = true;
          r.AL_LoadD2XX = false;
        } else {
          r.AL_LoadVCP = false;
          r.AL_LoadD2XX = true;
        }
        varVCP = (short)((flags & 0x80) >> 7);
        if (varVCP == 1) {
          r.BL_LoadVCP = true;
          r.BL_LoadD2XX = false;
        } else {
          r.BL_LoadVCP = false;
          r.BL_LoadD2XX = true;
        }
        varVCP = (short)((flags & 0x800) >> 11);
        if (varVCP == 1) {
          r.AH_LoadVCP = true;
          r.AH_LoadD2XX = false;
        } else {
          r.AH_LoadVCP = false;
          r.AH_LoadD2XX = true;
        }
        varVCP = (short)((flags & 0x8000) >> 15);
        if (varVCP == 1) {
          r.BH_LoadVCP = true;
          r.BH_LoadD2XX = false;
        } else {
          r.BH_LoadVCP = false;
          r.BH_LoadD2XX = true;
        }
        r.VendorId = ((short)values[1]);

        r.ProductId = ((short)values[2]);

        decodePowerFlags(r, values[4]);

        applyFlags(r, values[5]);


        // These four flags are only ever set to true; a clear bit leaves the value a new
        // FT_EEPROM_4232H starts with.
        flags = values[5];
        if ((flags & 0x1000) == 4096) {
          r.AL_LoadRI_RS485 = true;
        }
        if ((flags & 0x2000) == 8192) {
          r.AH_LoadRI_RS485 = true;
        }
        if ((flags & 0x4000) == 16384) {
          r.BL_LoadRI_RS485 = true;
        }
        if ((flags & 0x8000) == 32768) {
          r.BH_LoadRI_RS485 = true;
        }
        flags = values[6];

        // A two-bit field can only be 0 to 3, so one case always matches; case 3 falls into
        // default, which only breaks.
        tmp = (short)(flags & 0x3);
        switch (tmp) {
          case 0:
            r.AL_DriveCurrent = 0;
            break;
          case 1:
            r.AL_DriveCurrent = 1;
            break;
          case 2:
            r.AL_DriveCurrent = 2;
            break;
          case 3:
            r.AL_DriveCurrent = 3;
          default:
            break;
        }
        if ((short)(flags & 0x4) == 4) {
          r.AL_SlowSlew = true;
        } else {
          r.AL_SlowSlew = false;
        }
        if ((short)(flags & 0x8) == 8) {
          r.AL_SchmittInput = true;
        } else {
          r.AL_SchmittInput = false;
        }
        tmp = (short)((flags & 0x30) >> 4);
        switch (tmp) {
          case 0:
            r.AH_DriveCurrent = 0;
            break;
          case 1:
            r.AH_DriveCurrent = 1;
            break;
          case 2:
            r.AH_DriveCurrent = 2;
            break;
          case 3:
            r.AH_DriveCurrent = 3;
          default:
            break;
        }
        if ((short)(flags & 0x40) == 64) {
          r.AH_SlowSlew = true;
        } else {
          r.AH_SlowSlew = false;
        }
        if ((short)(flags & 0x80) == 128) {
          r.AH_SchmittInput = true;
        } else {
          r.AH_SchmittInput = false;
        }
        tmp = (short)((flags & 0x300) >> 8);
        switch (tmp) {
          case 0:
            r.BL_DriveCurrent = 0;
            break;
          case 1:
            r.BL_DriveCurrent = 1;
            break;
          case 2:
            r.BL_DriveCurrent = 2;
            break;
          case 3:
            r.BL_DriveCurrent = 3;
          default:
            break;
        }
        if ((short)(flags & 0x400) == 1024) {
          r.BL_SlowSlew = true;
        } else {
          r.BL_SlowSlew = false;
        }
        if ((short)(flags & 0x800) == 2048) {
          r.BL_SchmittInput = true;
        } else {
          r.BL_SchmittInput = false;
        }
        tmp = (short)((flags & 0x3000) >> 12);
        switch (tmp) {
          case 0:
            r.BH_DriveCurrent = 0;
            break;
          case 1:
            r.BH_DriveCurrent = 1;
            break;
          case 2:
            r.BH_DriveCurrent = 2;
            break;
          case 3:
            r.BH_DriveCurrent = 3;
          default:
            break;
        }
        if ((short)(flags & 0x4000) == 16384) {
          r.BH_SlowSlew = true;
        } else {
          r.BH_SlowSlew = false;
        }
        if ((short)(flags & 0x8000) == 32768) {
          r.BH_SchmittInput = true;
        } else {
          r.BH_SchmittInput = false;
        }
        // Two masked bits give at most 3, so the else branch is not reached.
        short tprdrv = (short)((values[11] & 0x18) >> 3);
        if (tprdrv < 4) {
          r.TPRDRV = tprdrv;
        } else {
          r.TPRDRV = 0;
        }
        // Type 70 pointers decode as (low byte - 128) / 2, others as low byte / 2. A low byte of
        // 154 thus gives word 13 for type 70 and word 77 otherwise, the two string starts
        // encodeEeprom uses.
        tmp = values[7] & 0xFF;
        if (eepromType == 70) {
          tmp -= 128;
          tmp /= 2;
          r.Manufacturer = readString(tmp, values);

          tmp = (values[8] & 0xFF) - 128;
          tmp /= 2;
          r.Product = readString(tmp, values);

          tmp = (values[9] & 0xFF) - 128;
          tmp /= 2;
          r.SerialNumber = readString(tmp, values);
        } else {
          tmp /= 2;
          r.Manufacturer = readString(tmp, values);

          tmp = values[8] & 0xFF;
          tmp /= 2;
          r.Product = readString(tmp, values);

          tmp = values[9] & 0xFF;
          tmp /= 2;
          r.SerialNumber = readString(tmp, values);
        }
        return r;
      } catch (Exception e) {
        return null;
      }
    }

    /**
     * Returns null for a zero length or one larger than getEepromSize. Otherwise reads from word
     * wordCount - size / 2 - 2: with 128 words and a 184-byte area that is word 34, and words 34
     * to 125 give the 184 bytes.
     */
    @Override
    public byte[] readBytes(int length) {
      byte[] bytes = new byte[length];
      if ((length == 0) || (length > getEepromSize())) {
        return null;
      }
      short offset = (short)(wordCount - getEepromSize() / 2 - 2);

      int i = 0;
      while (i < length)
      {
        int tmp = offset++; int value = readWord((short)tmp);
        if (i + 1 < length) {
          bytes[(i + 1)] = ((byte)((value & 0xFF00) >> 8));
        }
        bytes[i] = ((byte)(value & 0xFF));
        i += 2;
      }
      return bytes;
    }

    /**
     * Reads the full image and overlays data from the start word readBytes uses, then writes with
     * the checksum at wordCount - 1. It returns 0 without writing if data exceeds the area or the
     * image has a zero vendor or product ID, and data.length otherwise.
     */
    @Override
    public int writeBytes(byte[] data)
    {
      if (data.length > getEepromSize()) {
        return 0;
      }
      int[] write = new int[wordCount];
      short i = 0;
      while (i < wordCount)
      {
        write[i] = readWord((short)i);i++;
      }
      int eeP = (short)(wordCount - getEepromSize() / 2 - 2);
      i = 0;
      while (i < data.length)
      {
        int hb = 0;
        if (i + 1 < data.length) {
          hb = data[(i + 1)] & 0xFF;
        }
        int lb = data[i] & 0xFF;
        // As in the 245R codec, bytes are packed low byte first, as readBytes returns them.
        int valu = hb << 8 | lb;
        write[eeP] = valu;
        i = (short)(i + 2);
        eeP++;
      }
      if ((write[1] == 0) || (write[2] == 0)) {
        return 0;
      }
      writeWithChecksum(write, wordCount - 1);

      return data.length;
    }
}
