/*
 * Converts FT_EEPROM_232H settings to and from an array of c ints. h packs the mode flags, IDs,
 * drive-current bits, strings and CBus nibbles into a fresh array and passes it to i. j fills an
 * array from l for every index and unpacks the same bit positions into a new FT_EEPROM_232H. g
 * sizes a user area from the value l gives for index 9, and k and p read and write that area as
 * byte pairs starting at word c - g()/2 - 2, so both rely on g returning the same value.
 */
package com.ftdi.j2xx;

public class j_2 extends n_2 {
   public static final byte k = 15;
   public static final String l = "6014";
   public static final int m = 3;
   public static final int n = 768;
   public static final int o = 4;
   public static final int p = 8;
   public static final int q = 1024;
   public static final int r = 2048;
   public static FT_Device s;

   public j_2(FT_Device device) throws D2xxManager.D2xxException {
      super(device);
      this.d((byte)0x0f);
   }

   @Override
   public int g() {
      // Each byte of this word is halved and increased by one; for a word of 0x1A20 the low byte
      // gives 32/2+1 = 17 and the high byte 26/2+1 = 14, so the user area is c - 32 words, or 2*(c
      // - 32) bytes.
      int word = this.l((short)9);
      int lowCount = (word & 255) / 2 + 1;
      int highCount = ((word & '\uff00') >> 8) / 2 + 1;
      int userWords = this.c - lowCount - 1 - highCount;
      return userWords * 2;
   }

   @Override
   public short h(FT_EEPROM eeprom) {
      // The array starts as all zeros, so any bit or word that h does not set is passed to i as 0,
      // unlike k_2, which starts from the current values.
      int[] words = new int[this.c];
      // The exact class is compared, so a subclass of FT_EEPROM_232H is also rejected with 1.
      if (eeprom.getClass() != FT_EEPROM_232H.class) {
         return (short)1;
      }
      try {
         FT_EEPROM_232H ee = (FT_EEPROM_232H)eeprom;
         // only one of the FIFO / FIFO target / fast serial modes is stored
         if (ee.FIFO) {
            words[0] |= 1;
         } else if (ee.FIFOTarget) {
            words[0] |= 2;
         } else if (ee.FastSerial) {
            words[0] |= 4;
         }

         if (ee.FT1248) {
            words[0] |= 8;
         }

         if (ee.LoadVCP) {
            words[0] |= 16;
         }

         if (ee.FT1248ClockPolarity) {
            words[0] |= 256;
         }

         if (ee.FT1248LSB) {
            words[0] |= 512;
         }

         if (ee.FT1248FlowControl) {
            words[0] |= 1024;
         }

         if (ee.PowerSaveEnable) {
            words[0] |= '耀';
         }

         words[1] = ee.VendorId;
         words[2] = ee.ProductId;
         words[3] = 2304;
         words[4] = this.o(eeprom);
         words[5] = this.m(eeprom);
         short driveCurrent;
         // A drive current of -1 is stored as 0, and j reads 0 back; values from 0 to 3 fit the
         // two-bit field that j masks with 3.
         if (ee.AL_DriveCurrent == -1) {
            driveCurrent = 0;
         } else {
            driveCurrent = ee.AL_DriveCurrent;
         }

         // For example, AL_DriveCurrent 2 with AL_SlowSlew set gives 2 | 4 = 6 in the low byte.
         words[6] |= driveCurrent;
         if (ee.AL_SlowSlew) {
            words[6] |= 4;
         }

         if (ee.AL_SchmittInput) {
            words[6] |= 8;
         }

         if (ee.BL_DriveCurrent == -1) {
            driveCurrent = 0;
         } else {
            driveCurrent = ee.BL_DriveCurrent;
         }

         // The B-side drive current occupies bits 8–9, which j reads back with the mask 768
         // shifted right by 8.
         words[6] |= driveCurrent << 8;
         if (ee.BL_SlowSlew) {
            words[6] |= 1024;
         }

         if (ee.BL_SchmittInput) {
            words[6] |= 2048;
         }

         // each string is placed after the previous one
         int offset = this.n(ee.Manufacturer, words, 80, 7, false);
         offset = this.n(ee.Product, words, offset, 8, false);
         // The offset n returns after the serial number is not kept, because no further string
         // follows it.
         if (ee.SerNumEnable) {
            this.n(ee.SerialNumber, words, offset, 9, false);
         }

         words[10] = 0;
         words[11] = 0;
         words[12] = 0;
         // Each CBus value takes four bits and is ORed in without masking, so the layout depends
         // on every value fitting in 0–15; j reads each nibble back with a 15 mask.
         words[12] |= ee.CBus0 | ee.CBus1 << 4 | ee.CBus2 << 8 | ee.CBus3 << 12;
         words[13] = 0;
         words[13] |= ee.CBus4 | ee.CBus5 << 4 | ee.CBus6 << 8 | ee.CBus7 << 12;
         words[14] = 0;
         words[14] |= ee.CBus8 | ee.CBus9 << 4;
         // If b_4 is 70 the image is built but nothing is written and 1 is returned; 1 is also
         // returned if an exception occurs.
         words[15] = this.b_4;
         words[69] = 72;
         if (this.b_4 == 70) {
            return (short)1;
         } else if (words[1] != 0 && words[2] != 0) {
            this.i(words, this.c - 1);
            return (short)0;
         } else {
            return (short)2;
         }
      } catch (Exception e) {
         e.printStackTrace();
         // Any exception is reported as 1, not the 0 returned after a successful write.
         return (short)1;
      }
   }

   @Override
   public FT_EEPROM j() {
      FT_EEPROM_232H ee = new FT_EEPROM_232H();
      int[] words = new int[this.c];
      // When d is set, j returns a default FT_EEPROM_232H without calling l.
      if (this.d) {
         return ee;
      } else {
         try {
            for(short index = 0; index < this.c; ++index) {
               words[index] = this.l(index);
            }

            ee.UART = false;
            // Only a single mode bit maps to a mode, so a combined value falls to the default and
            // reads as UART; for example, FIFO together with FT1248 gives 9.
            switch(words[0] & 15) {
            case 0:
               ee.UART = true;
               break;
            case 1:
               ee.FIFO = true;
               break;
            case 2:
               ee.FIFOTarget = true;
               break;
            case 4:
               ee.FastSerial = true;
               break;
            case 8:
               ee.FT1248 = true;
               break;
            default:
               ee.UART = true;
            }

            // LoadVCP and LoadD2XX are always set as opposites from the one bit.
            if ((words[0] & 16) > 0) {
               ee.LoadVCP = true;
               ee.LoadD2XX = false;
            } else {
               ee.LoadVCP = false;
               ee.LoadD2XX = true;
            }

            if ((words[0] & 256) > 0) {
               ee.FT1248ClockPolarity = true;
            } else {
               ee.FT1248ClockPolarity = false;
            }

            if ((words[0] & 512) > 0) {
               ee.FT1248LSB = true;
            } else {
               ee.FT1248LSB = false;
            }

            if ((words[0] & 1024) > 0) {
               ee.FT1248FlowControl = true;
            } else {
               ee.FT1248FlowControl = false;
            }

            // PowerSaveEnable is only ever set to true here, so a clear bit leaves the new
            // object's default.
            if ((words[0] & '耀') > 0) {
               ee.PowerSaveEnable = true;
            }

            ee.VendorId = (short)words[1];
            ee.ProductId = (short)words[2];
            this.f(ee, words[4]);
            this.c(ee, words[5]);
            // The two-bit mask limits the value to 0–3, so one of the cases always assigns
            // AL_DriveCurrent.
            switch(words[6] & 3) {
            case 0:
               ee.AL_DriveCurrent = 0;
               break;
            case 1:
               ee.AL_DriveCurrent = 1;
               break;
            case 2:
               ee.AL_DriveCurrent = 2;
               break;
            case 3:
               ee.AL_DriveCurrent = 3;
            }

            if ((words[6] & 4) > 0) {
               ee.AL_SlowSlew = true;
            } else {
               ee.AL_SlowSlew = false;
            }

            if ((words[6] & 8) > 0) {
               ee.AL_SchmittInput = true;
            } else {
               ee.AL_SchmittInput = false;
            }

            switch(((short)words[6] & 768) >> 8) {
            case 0:
               ee.BL_DriveCurrent = 0;
               break;
            case 1:
               ee.BL_DriveCurrent = 1;
               break;
            case 2:
               ee.BL_DriveCurrent = 2;
               break;
            case 3:
               ee.BL_DriveCurrent = 3;
            }

            if ((words[6] & 1024) > 0) {
               ee.BL_SlowSlew = true;
            } else {
               ee.BL_SlowSlew = false;
            }

            if ((words[6] & 2048) > 0) {
               ee.BL_SchmittInput = true;
            } else {
               ee.BL_SchmittInput = false;
            }

            int cbusWord = words[12];
            ee.CBus0 = (byte)(cbusWord & 15);
            ee.CBus1 = (byte)(cbusWord >> 4 & 15);
            ee.CBus2 = (byte)(cbusWord >> 8 & 15);
            ee.CBus3 = (byte)(cbusWord >> 12 & 15);
            cbusWord = words[13];
            ee.CBus4 = (byte)(cbusWord & 15);
            ee.CBus5 = (byte)(cbusWord >> 4 & 15);
            ee.CBus6 = (byte)(cbusWord >> 8 & 15);
            ee.CBus7 = (byte)(cbusWord >> 12 & 15);
            cbusWord = words[14];
            ee.CBus8 = (byte)(cbusWord & 15);
            ee.CBus9 = (byte)(cbusWord >> 4 & 15);
            // The low byte of words 7, 8 and 9 is halved and passed to e; k_2 subtracts 128 before
            // halving.
            ee.Manufacturer = this.e((words[7] & 255) / 2, words);
            ee.Product = this.e((words[8] & 255) / 2, words);
            ee.SerialNumber = this.e((words[9] & 255) / 2, words);
         } catch (Exception e) {
            // A failure anywhere in the read returns null, never a partly filled object.
            return null;
         }

         return ee;
      }
   }

   @Override
   public byte[] k(int length) {
      byte[] data = new byte[length];
      // Zero or a length above g() returns null, so k never reads past the user area.
      if (length != 0 && length <= this.g()) {
         // first word of the user area
         short address = (short)(this.c - this.g() / 2 - 2);

         // For length 8, four words are read starting at address c - g()/2 - 2, with index taking
         // the values 0, 2, 4 and 6.
         for(int index = 0; index < length; ++address) {
            int word = this.l(address);
            if (index + 1 < length) {
               data[index + 1] = (byte)((word & '\uff00') >> 8);
            }

            // The low byte of each word goes first and the high byte second; an odd length drops
            // the last high byte.
            data[index] = (byte)(word & 255);
            index += 2;
         }

         return data;
      } else {
         return null;
      }
   }

   @Override
   public int p(byte[] data) {
      // Data longer than g() returns 0 without touching the array; an empty array passes this
      // check and still sends the rebuilt image to i.
      if (data.length <= this.g()) {
         int[] words = new int[this.c];

         // Every word is first copied from l, so words outside the user area go back to i
         // unchanged.
         for(short index = 0; index < this.c; ++index) {
            words[index] = this.l(index);
         }

         short address = (short)(this.c - this.g() / 2 - 2);

         for(int index = 0; index < data.length; ++address) {
            // Packing is low byte first, matching k(), so bytes written here come back from k()
            // in the same order. A trailing odd byte gets 0 as its high byte.
            int word = (index + 1 < data.length ? data[index + 1] & 255 : 0) << 8 | data[index] & 255;
            words[address] = word;
            index += 2;
         }

         // As in h, a zero vendor or product ID stops before i and the method returns 0.
         if (words[1] != 0 && words[2] != 0) {
            this.i(words, this.c - 1);
            return data.length;
         }
      }

      return 0;
   }
}
