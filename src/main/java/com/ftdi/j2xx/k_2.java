/*
 * Converts FT_EEPROM_232R settings to and from an 80-int array. h starts from the current values l
 * gives for indexes 0–79, overwrites the settings words and strings, and passes the words to i
 * with 63 while the latency timer is set to 119. j unpacks the same bit positions into a new
 * FT_EEPROM_232R. g derives the free space from the high bytes of words 7–9, and k and p share the
 * start address 63 - g()/2 - 1; q sends a single address and value through a control transfer on
 * z.c().
 */
package com.ftdi.j2xx;

public class k_2 extends n_2 {
   public static final short k = 80;
   public static final short l = 63;
   public static final short m = 1024;
   public static final int n = 2;
   public static final int o = 4;
   public static final int p = 8;
   public static final int q = 256;
   public static final int r = 512;
   public static final int s = 1024;
   public static final int t = 2048;
   public static final int u = 4096;
   public static final int v = 8192;
   public static final int w = 16384;
   public static final int x = 32768;
   public static FT_Device y;
   private final FT_Device z;

   public k_2(FT_Device device) {
      super(device);
      // The device is kept in a static field, which the latest instance replaces; each k_2 uses
      // its own device.
      k_2.y = device;
      this.z = device;
   }

   @Override
   public int g() {
      // String words start at 12, and the high bytes of words 7, 8 and 9 are halved and added;
      // with high bytes of 20, 30 and 10 this gives 12+10+15+1+5+1 = 44, leaving (63-44)*2 = 38
      // bytes.
      int length = (this.l((short)7) & '\uff00') >> 8;
      int used = 12 + length / 2;
      length = (this.l((short)8) & '\uff00') >> 8;
      int total = used + length / 2;
      total = total + 1 + ((this.l((short)9) & '\uff00') >> 8) / 2 + 1;
      return (63 - total) * 2;
   }

   @Override
   public short h(FT_EEPROM eeprom) {
      if (eeprom.getClass() != FT_EEPROM_232R.class) {
         return (short)1;
      }
      int[] words = new int[80];
      FT_EEPROM_232R ee = (FT_EEPROM_232R)eeprom;
      try {
         // Unlike j_2, the image starts from the current values, so words h does not assign are
         // passed back unchanged.
         for(short index = 0; index < 80; ++index) {
            words[index] = this.l(index);
         }

         // The low byte of word 0 is cleared so the flag bits below are set only from ee, while
         // the high byte is kept.
         words[0] &= 65280;
         if (ee.HighIO) {
            words[0] |= 4;
         }

         if (ee.LoadVCP) {
            words[0] |= 8;
         }

         if (ee.ExternalOscillator) {
            words[0] |= 2;
         } else {
            words[0] &= 65533;
         }

         words[1] = ee.VendorId;
         words[2] = ee.ProductId;
         words[3] = 1536;
         words[4] = this.o(eeprom);
         words[5] = this.m(eeprom);
         // The eight invert flags occupy bits 8–15 of word 5 and are ORed on top of the value
         // returned by m.
         if (ee.InvertTXD) {
            words[5] |= 256;
         }

         if (ee.InvertRXD) {
            words[5] |= 512;
         }

         if (ee.InvertRTS) {
            words[5] |= 1024;
         }

         if (ee.InvertCTS) {
            words[5] |= 2048;
         }

         if (ee.InvertDTR) {
            words[5] |= 4096;
         }

         if (ee.InvertDSR) {
            words[5] |= 8192;
         }

         if (ee.InvertDCD) {
            words[5] |= 16384;
         }

         if (ee.InvertRI) {
            words[5] |= 32768;
         }

         // CBus0–3 share word 10 as nibbles, while CBus4 alone fills word 11, which j reads back
         // with a 255 mask.
         words[10] = ee.CBus0 | ee.CBus1 << 4 | ee.CBus2 << 8 | ee.CBus3 << 12;
         words[11] = ee.CBus4;
         // each string is placed after the previous one
         int offset = this.n(ee.Manufacturer, words, 12, 7, true);
         // Strings begin at word 12 here, not 80 as in j_2, which matches the 12 that g starts
         // counting from.
         offset = this.n(ee.Product, words, offset, 8, true);
         if (ee.SerNumEnable) {
            this.n(ee.SerialNumber, words, offset, 9, true);
         }

         if (words[1] != 0 && words[2] != 0) {
            // the latency timer is changed while the words are written
            byte latencyTimer = z.getLatencyTimer();
            // The previous latency timer value is read first and restored after i returns.
            z.setLatencyTimer((byte)119);
            this.i(words, 63);
            z.setLatencyTimer(latencyTimer);
            return (short)0;
         } else {
            return (short)2;
         }
      } catch (Exception e) {
         e.printStackTrace();
         // A failure returns 1, not the 0 of success.
         return (short)1;
      }
   }

   @Override
   public FT_EEPROM j() {
      FT_EEPROM_232R ee = new FT_EEPROM_232R();
      int[] words = new int[80];

      try {
         for(short index = 0; index < 80; ++index) {
            words[index] = this.l(index);
         }

         // Each flag is taken from one bit of word 0, matching the bits h sets.
         if ((words[0] & 4) == 4) {
            ee.HighIO = true;
         } else {
            ee.HighIO = false;
         }

         if ((words[0] & 8) == 8) {
            ee.LoadVCP = true;
         } else {
            ee.LoadVCP = false;
         }

         if ((words[0] & 2) == 2) {
            ee.ExternalOscillator = true;
         } else {
            ee.ExternalOscillator = false;
         }

         ee.VendorId = (short)words[1];
         ee.ProductId = (short)words[2];
         this.f(ee, words[4]);
         this.c(ee, words[5]);
         if ((words[5] & 256) == 256) {
            ee.InvertTXD = true;
         } else {
            ee.InvertTXD = false;
         }

         if ((words[5] & 512) == 512) {
            ee.InvertRXD = true;
         } else {
            ee.InvertRXD = false;
         }

         if ((words[5] & 1024) == 1024) {
            ee.InvertRTS = true;
         } else {
            ee.InvertRTS = false;
         }

         if ((words[5] & 2048) == 2048) {
            ee.InvertCTS = true;
         } else {
            ee.InvertCTS = false;
         }

         if ((words[5] & 4096) == 4096) {
            ee.InvertDTR = true;
         } else {
            ee.InvertDTR = false;
         }

         if ((words[5] & 8192) == 8192) {
            ee.InvertDSR = true;
         } else {
            ee.InvertDSR = false;
         }

         if ((words[5] & 16384) == 16384) {
            ee.InvertDCD = true;
         } else {
            ee.InvertDCD = false;
         }

         // The char literal has the value 32768, so bit 15 of word 5 sets InvertRI.
         if ((words[5] & '耀') == 32768) {
            ee.InvertRI = true;
         } else {
            ee.InvertRI = false;
         }

         int value = words[10];
         ee.CBus0 = (byte)(value & 15);
         ee.CBus1 = (byte)((value & 240) >> 4);
         ee.CBus2 = (byte)((value & 3840) >> 8);
         ee.CBus3 = (byte)((value & '\uf000') >> 12);
         ee.CBus4 = (byte)(words[11] & 255);
         // The low byte minus 128 is halved before being passed to e; for example, a low byte of
         // 0x9A gives (154-128)/2 = 13.
         value = (words[7] & 255) - 128;
         ee.Manufacturer = this.e(value / 2, words);
         value = (words[8] & 255) - 128;
         ee.Product = this.e(value / 2, words);
         value = (words[9] & 255) - 128;
         ee.SerialNumber = this.e(value / 2, words);
         // Any exception during the read returns null, not a partial object.
         return ee;
      } catch (Exception e) {
         return null;
      }
   }

   @Override
   public byte[] k(int length) {
      byte[] data = new byte[length];
      // Zero or more than g() bytes returns null.
      if (length != 0 && length <= this.g()) {
         // first word of the user area
         short address = (short)(63 - this.g() / 2 - 1);

         // With g() = 38 the loop starts at 63-19-1 = 43 and reads up to word 61 for 38 bytes.
         for(int index = 0; index < length; ++address) {
            int word = this.l((short)(address & '\uffff'));
            if (index + 1 < length) {
               data[index + 1] = (byte)((word & '\uff00') >> 8);
            }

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
      // Oversized data returns 0 with no write.
      if (data.length <= this.g()) {
         int[] words = new int[80];

         short address;
         for(address = 0; address < 80; ++address) {
            words[address] = this.l(address);
         }

         // This is the same start address that k uses, so a p followed by a k of the same length
         // returns the same bytes.
         address = (short)(63 - this.g() / 2 - 1);

         for(int index = 0; index < data.length; ++address) {
            // Low byte first, as in k(), the same as in j_2.
            int word = (index + 1 < data.length ? data[index + 1] & 255 : 0) << 8 | data[index] & 255;
            words[address & '\uffff'] = word;
            index += 2;
         }

         // Zero IDs skip i and return 0; otherwise the latency timer is changed and restored
         // around i, as in h.
         if (words[1] != 0 && words[2] != 0) {
            byte latencyTimer = z.getLatencyTimer();
            z.setLatencyTimer((byte)119);
            this.i(words, 63);
            z.setLatencyTimer(latencyTimer);
            return data.length;
         }
      }

      return 0;
   }

   @Override
   public boolean q(short address, short value) {
      int data = value & '\uffff';
      int index = address & '\uffff';
      // The signed comparison lets a negative short through, and its index then becomes the
      // unsigned value, so -1 is sent as 65535.
      if (address >= 1024) {
         return false;
      } else {
         byte latencyTimer = z.getLatencyTimer();
         z.setLatencyTimer((byte)119);
         // The request uses type 64 and number 145, with the value in the value field, the address
         // in the index field, no buffer and a timeout of 0.
         int result = z.c().controlTransfer(64, 145, data, index, (byte[])null, 0, 0);
         z.setLatencyTimer(latencyTimer);
         // Only a result of exactly 0 counts as success.
         return result == 0;
      }
   }
}
