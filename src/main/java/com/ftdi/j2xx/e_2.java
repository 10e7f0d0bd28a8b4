/*
 * Converts between serial baud rates and divisor codes for a 3 MHz or 12 MHz base clock. The low
 * 14 bits of a code hold the integer divisor and the top two bits (mask 49152) hold a fraction
 * code; divisor[1] carries a sub-divisor flag that selects a second set of fractions. c and d
 * encode a rate into divisor[0] and divisor[1], and a and b decode a code back to a rate. e and f
 * chain the two steps and accept the result only when it lands within 3 percent of the requested
 * rate.
 */
package com.ftdi.j2xx;

public final class e_2 {
    public static final int a = 3000000;
    public static final int b = 12000000;
    public static final int c = 0;
    /**
     * d to g and h to k equal the four fraction codes that the switches below test: 0, 16384,
     * 32768 and 49152.
     */
    public static final int d = 49152;
    public static final int e = 32768;
    public static final int f = 16384;
    public static final int g = 49152;
    public static final int h = 0;
    public static final int i = 16384;
    public static final int j = 32768;
    public static final int k = 49152;

    /**
     * Decodes against 3 MHz in hundredths: the integer part times 100 plus the fraction's
     * hundredths, so 300000000 over that sum equals 3000000 over the real divisor; e.g. 312|16384
     * gives 31250, and 300000000 / 31250 = 9600.
     */
    public static final int a(int divisor, int subdivisor, boolean highSpeed) {
        int baudRate = 0;
        if (divisor == 0) {
            return 3000000;
        }
        // Clears the two fraction bits, leaving the 14-bit integer part.
        int baudEighth = divisor & (-49153);
        int baudEighth2 = baudEighth * 100;
        if (!highSpeed) {
            switch (divisor & 49152) {
                case 0:
                    baudRate = baudEighth2 + 0;
                    break;
                case 16384:
                    baudRate = baudEighth2 + 50;
                    break;
                case 32768:
                    baudRate = baudEighth2 + 25;
                    break;
                case 49152:
                    baudRate = baudEighth2 + 12;
                    break;
            }
            return 300000000 / baudRate;
        }
        // With the sub-divisor flag set, the same four codes mean 0.37, 0.62, 0.75 and 0.87
        // instead of 0, 0.5, 0.25 and 0.12; without the flag, high speed decodes like the plain
        // case.
        if (subdivisor != 0) {
            switch (divisor & 49152) {
                case 0:
                    baudRate = baudEighth2 + 37;
                    break;
                case 16384:
                    baudRate = baudEighth2 + 62;
                    break;
                case 32768:
                    baudRate = baudEighth2 + 75;
                    break;
                case 49152:
                    baudRate = baudEighth2 + 87;
                    break;
            }
            return 300000000 / baudRate;
        }
        switch (divisor & 49152) {
            case 0:
                baudRate = baudEighth2 + 0;
                break;
            case 16384:
                baudRate = baudEighth2 + 50;
                break;
            case 32768:
                baudRate = baudEighth2 + 25;
                break;
            case 49152:
                baudRate = baudEighth2 + 12;
                break;
        }
        return 300000000 / baudRate;
    }

    /**
     * Same decoding against 12 MHz; divisors 0 and 1 are special codes for exactly 12 MHz and 8
     * MHz.
     */
    public static int b(int divisor, int subdivisor) {
        int baudRate = 0;
        if (divisor == 0) {
            return 12000000;
        }
        if (divisor == 1) {
            return 8000000;
        }
        int baudEighth = divisor & (-49153);
        int baudEighth2 = baudEighth * 100;
        // Mask 65533 ignores bit 1, which d always sets, so only bit 0 of the sub-divisor picks
        // the 0.37 to 0.87 table.
        if ((subdivisor & 65533) == 0) {
            switch (divisor & 49152) {
                case 0:
                    baudRate = baudEighth2 + 0;
                    break;
                case 16384:
                    baudRate = baudEighth2 + 50;
                    break;
                case 32768:
                    baudRate = baudEighth2 + 25;
                    break;
                case 49152:
                    baudRate = baudEighth2 + 12;
                    break;
            }
        } else {
            switch (divisor & 49152) {
                case 0:
                    baudRate = baudEighth2 + 37;
                    break;
                case 16384:
                    baudRate = baudEighth2 + 62;
                    break;
                case 32768:
                    baudRate = baudEighth2 + 75;
                    break;
                case 49152:
                    baudRate = baudEighth2 + 87;
                    break;
            }
        }
        return 1200000000 / baudRate;
    }

    /**
     * Encodes a rate for 3 MHz. It returns -1 when the rate is 0 or the divisor cannot fit, and 1
     * when the code is usable. It returns 0 when the leftover fraction is too large to express, in
     * which case only the integer part is stored.
     */
    public static byte c(int baudRate, int[] divisor, boolean highSpeed) {
        int divisor24 = 0;
        byte ret2 = 1;
        if (baudRate == 0) {
            return (byte) -1;
        }
        int divisor32 = 3000000 / baudRate;
        // Any bit at or above 16384 means the integer divisor would spill into the fraction bits;
        // e.g. 183 gives 3000000 / 183 = 16393 and is rejected.
        if ((divisor32 & (-16384)) > 0) {
            return (byte) -1;
        }
        divisor[0] = divisor32;
        divisor[1] = 0;
        // Rates within 3 percent of 3 MHz become divisor 0, which a() decodes as exactly 3000000;
        // e.g. 3000000 itself leaves remainder 0.
        if (divisor32 == 1) {
            int baudTmp = (((3000000 % baudRate) * 100) / baudRate) / 1;
            if (baudTmp <= 3) {
                divisor[0] = 0;
            }
        }
        int divisor2 = divisor[0];
        if (divisor2 == 0) {
            return (byte) 1;
        }
        // remainder of the division as a percentage, mapped to a fractional divisor code
        int baudTmp2 = 100 * (3000000 % baudRate);
        // E.g. for 9600: 3000000 / 9600 = 312 remainder 4800, and 480000 / 9600 = 50, which the
        // non-high-speed chain maps to code 16384.
        int baudTmp3 = baudTmp2 / baudRate;
        if (!highSpeed) {
            if (baudTmp3 <= 6) {
                divisor24 = 0;
            } else if (baudTmp3 <= 18) {
                divisor24 = 49152;
            } else if (baudTmp3 <= 37) {
                divisor24 = 32768;
            } else if (baudTmp3 <= 75) {
                divisor24 = 16384;
            } else {
                ret2 = 0;
            }
        } else if (baudTmp3 <= 6) {
            divisor24 = 0;
        } else if (baudTmp3 <= 18) {
            divisor24 = 49152;
        } else if (baudTmp3 <= 31) {
            divisor24 = 32768;
        } else if (baudTmp3 <= 43) {
            divisor[1] = 1;
        } else if (baudTmp3 <= 56) {
            divisor24 = 16384;
        } else if (baudTmp3 <= 68) {
            divisor24 = 16384;
            divisor[1] = 1;
        } else if (baudTmp3 <= 81) {
            divisor24 = 32768;
            divisor[1] = 1;
        } else if (baudTmp3 <= 93) {
            divisor24 = 49152;
            divisor[1] = 1;
        } else {
            ret2 = 0;
        }
        // On a return of 0 no fraction bits are added, so divisor[0] is the bare integer part.
        divisor[0] = divisor2 | divisor24;
        return ret2;
    }

    /**
     * Encodes a rate for 12 MHz with the same return values; divisor[1] starts at 2 and gains bit
     * 0 for the sub-divisor fractions.
     */
    public static byte d(int baudRate, int[] divisor) {
        int divisor24 = 0;
        byte ret = 1;
        if (baudRate == 0) {
            return (byte) -1;
        }
        int divisor32 = 12000000 / baudRate;
        if ((divisor32 & (-16384)) > 0) {
            return (byte) -1;
        }
        divisor[1] = 2;
        // Rates within 3 percent of 12 MHz (11640000 to 12360000) skip to divisor 0, and rates
        // within 3 percent of 8 MHz get divisor 1; b() decodes both as special codes.
        if (baudRate < 11640000 || baudRate > 12360000) {
            if (baudRate >= 7760000 && baudRate <= 8240000) {
                divisor[0] = 1;
                return (byte) 1;
            }
            divisor[0] = divisor32;
            divisor[1] = 2;
            if (divisor32 == 1) {
                int baudTmp = (((12000000 % baudRate) * 100) / baudRate) / 1;
                if (baudTmp <= 3) {
                    divisor[0] = 0;
                }
            }
            int divisor2 = divisor[0];
            if (divisor2 == 0) {
                return (byte) 1;
            }
            // remainder of the division as a percentage, mapped to a fractional divisor code
            int baudTmp2 = 100 * (12000000 % baudRate);
            int baudTmp3 = baudTmp2 / baudRate;
            if (baudTmp3 <= 6) {
                divisor24 = 0;
            } else if (baudTmp3 <= 18) {
                divisor24 = 49152;
            } else if (baudTmp3 <= 31) {
                divisor24 = 32768;
            } else if (baudTmp3 <= 43) {
                divisor[1] = 2 | 1;
            } else if (baudTmp3 <= 56) {
                divisor24 = 16384;
            } else if (baudTmp3 <= 68) {
                divisor24 = 16384;
                divisor[1] = 2 | 1;
            } else if (baudTmp3 <= 81) {
                divisor24 = 32768;
                divisor[1] = 2 | 1;
            } else if (baudTmp3 <= 93) {
                divisor24 = 49152;
                divisor[1] = 2 | 1;
            } else {
                ret = 0;
            }
            divisor[0] = divisor2 | divisor24;
            return ret;
        }
        divisor[0] = 0;
        return (byte) 1;
    }

    /**
     * Returns 1 when the encoded divisor decodes to within 3 percent of the request, 0 when it
     * does not, and -1 when c() rejected the rate.
     */
    public static byte e(int baudRate, int[] divisor, boolean highSpeed) {
        byte ret = c(baudRate, divisor, highSpeed);
        if (ret == -1) {
            return (byte) -1;
        }
        if (ret == 0) {
            // When c() could not express the fraction, the integer part is rounded up by one. E.g.
            // 380000 gives 7 remainder 340000, which is 89 percent, so c() returns 0. The divisor
            // becomes 8, which decodes to 375000, a 1 percent error, so the rate is accepted.
            divisor[0] = (divisor[0] & (-49153)) + 1;
        }
        int baudCalErr = a(divisor[0], divisor[1], highSpeed);
        int baudTmp;
        int baudTmp2 = 0;
        // Dividing the larger value by the smaller keeps the percentage positive either way; at
        // exactly 3 percent, baudTmp2 must be 0 for the rate to pass.
        if (baudRate > baudCalErr) {
            baudTmp = (baudRate * 100) / baudCalErr;
            baudTmp2 = ((baudRate % baudCalErr) * 100) % baudCalErr;
        } else {
            baudTmp = (baudCalErr * 100) / baudRate;
            baudTmp2 = ((baudCalErr % baudRate) * 100) % baudRate;
        }
        baudTmp = baudTmp - 100;
        // accepted when the deviation is within 3 percent
        if (baudTmp >= 3 && (baudTmp != 3 || baudTmp2 != 0)) {
            return (byte) 0;
        }
        return (byte) 1;
    }

    /**
     * The 12 MHz counterpart of e(), using d() to encode and b() to decode.
     */
    public static final byte f(int baudRate, int[] divisor) {
        byte ret = d(baudRate, divisor);
        if (ret == -1) {
            return (byte) -1;
        }
        if (ret == 0) {
            divisor[0] = (divisor[0] & (-49153)) + 1;
        }
        // E.g. 12000000 gets divisor 0 from d(), which b() decodes back to 12000000, an error of 0
        // percent.
        int baudCalErr = b(divisor[0], divisor[1]);
        int baudTmp;
        int baudTmp2 = 0;
        if (baudRate > baudCalErr) {
            baudTmp = (baudRate * 100) / baudCalErr;
            baudTmp2 = ((baudRate % baudCalErr) * 100) % baudCalErr;
        } else {
            baudTmp = (baudCalErr * 100) / baudRate;
            baudTmp2 = ((baudCalErr % baudRate) * 100) % baudRate;
        }
        baudTmp = baudTmp - 100;
        // accepted when the deviation is within 3 percent
        if (baudTmp >= 3 && (baudTmp != 3 || baudTmp2 != 0)) {
            return (byte) 0;
        }
        return (byte) 1;
    }
}
