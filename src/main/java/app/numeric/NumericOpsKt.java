/*
 * Static overloads for every mix of byte, short, int and long operands, plus floating-point mod.
 * floorDiv returns long when either operand is long and int otherwise. An integer mod returns the
 * divisor's type, because its result is always smaller in size than the divisor. A floating mod
 * returns double when either operand is double. Each method starts from Java's truncating / or %
 * and corrects the result only when the signs differ and the division is not exact. An integer
 * divisor of zero throws ArithmeticException from that first step.
 */
package app.numeric;

import kotlin.SinceKotlin;
import kotlin.internal.InlineOnly;
import kotlin.internal.IntrinsicConstEvaluation;

// Floored division and modulo: results round toward negative infinity and remainders take the divisor's sign.
public class NumericOpsKt extends NumericOpsKtBase {

  public NumericOpsKt() {
    super(0);
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final int floorDiv(byte p0, byte p1) {
    // The division truncates toward zero, so for operands of opposite sign it is one above the
    // floor whenever there is a remainder.
    int d = p0 / p1;
    // A negative XOR means the signs differ, and d * p1 != p0 means the division was not exact.
    // Example: floorDiv(-7, 2) gives d = -3, and -3 * 2 = -6 differs from -7, so the result is -4.
    // For floorDiv(-6, 2) the division is exact and -3 is kept.
    return (p0 ^ p1) < 0 && d * p1 != p0 ? d - 1 : d;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final int floorDiv(byte p0, int p1) {
    int d = p0 / p1;
    return (p0 ^ p1) < 0 && d * p1 != p0 ? d - 1 : d;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final int floorDiv(byte p0, short p1) {
    int d = p0 / p1;
    return (p0 ^ p1) < 0 && d * p1 != p0 ? d - 1 : d;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final int floorDiv(int p0, byte p1) {
    int d = p0 / p1;
    return (p0 ^ p1) < 0 && d * p1 != p0 ? d - 1 : d;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final int floorDiv(int p0, int p1) {
    int d = p0 / p1;
    return (p0 ^ p1) < 0 && d * p1 != p0 ? d - 1 : d;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final int floorDiv(int p0, short p1) {
    int d = p0 / p1;
    return (p0 ^ p1) < 0 && d * p1 != p0 ? d - 1 : d;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final int floorDiv(short p0, byte p1) {
    int d = p0 / p1;
    return (p0 ^ p1) < 0 && d * p1 != p0 ? d - 1 : d;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final int floorDiv(short p0, int p1) {
    int d = p0 / p1;
    return (p0 ^ p1) < 0 && d * p1 != p0 ? d - 1 : d;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final int floorDiv(short p0, short p1) {
    int d = p0 / p1;
    return (p0 ^ p1) < 0 && d * p1 != p0 ? d - 1 : d;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final long floorDiv(byte p0, long p1) {
    long d = p0 / p1;
    return (p0 ^ p1) < 0 && d * p1 != p0 ? d - 1 : d;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final long floorDiv(int p0, long p1) {
    long d = p0 / p1;
    return (p0 ^ p1) < 0 && d * p1 != p0 ? d - 1 : d;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final long floorDiv(long p0, byte p1) {
    long d = p0 / p1;
    return (p0 ^ p1) < 0 && d * p1 != p0 ? d - 1 : d;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final long floorDiv(long p0, int p1) {
    long d = p0 / p1;
    return (p0 ^ p1) < 0 && d * p1 != p0 ? d - 1 : d;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final long floorDiv(long p0, long p1) {
    long d = p0 / p1;
    return (p0 ^ p1) < 0 && d * p1 != p0 ? d - 1 : d;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final long floorDiv(long p0, short p1) {
    long d = p0 / p1;
    return (p0 ^ p1) < 0 && d * p1 != p0 ? d - 1 : d;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final long floorDiv(short p0, long p1) {
    long d = p0 / p1;
    return (p0 ^ p1) < 0 && d * p1 != p0 ? d - 1 : d;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final byte mod(byte p0, byte p1) {
    byte m = (byte) (p0 % p1);
    // The correction is branch-free. (m ^ p1) is negative when m and the divisor have opposite
    // signs, and (-m | m) is negative whenever m is non-zero. Shifting their AND right by 31
    // yields -1 or 0, so the divisor is added only in that case. Example: mod(-7, 3) gives m = -1,
    // both terms are negative, the mask is -1, and -1 + 3 = 2. The shift works on int values,
    // because byte operands are promoted first.
    return (byte) (m + (p1 & ((m ^ p1) & (-m | m)) >> 31));
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final byte mod(int p0, byte p1) {
    byte m = (byte) (p0 % p1);
    // The cast to byte is exact, because a remainder is always smaller in size than the divisor.
    // The explicit branch applies the same rule as the bit mask: when m is non-zero and its sign
    // differs from p1, p1 is added, so mod(-7, (byte) 3) = -1 + 3 = 2.
    return m != 0 && (m ^ p1) < 0 ? (byte) (m + p1) : m;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final byte mod(long p0, byte p1) {
    byte m = (byte) (p0 % p1);
    return m != 0 && (m ^ p1) < 0 ? (byte) (m + p1) : m;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final byte mod(short p0, byte p1) {
    byte m = (byte) (p0 % p1);
    return m != 0 && (m ^ p1) < 0 ? (byte) (m + p1) : m;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final double mod(double p0, double p1) {
    double m = p0 % p1;
    // Floating % keeps the dividend's sign, so the divisor is added when the signs differ.
    // Example: mod(-7.5, 2.0) gives m = -1.5, and -1.5 + 2.0 = 0.5. A NaN remainder, including one
    // from a zero divisor, stays NaN through the addition.
    return m != 0.0 && Math.signum(m) != Math.signum(p1) ? m + p1 : m;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final double mod(double p0, float p1) {
    double m = p0 % (double) p1;
    // The float divisor is widened to double, so the remainder and the result are computed in
    // double.
    return m != 0.0 && Math.signum(m) != Math.signum((double) p1) ? m + (double) p1 : m;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final double mod(float p0, double p1) {
    double m = p0 % p1;
    return m != 0.0 && Math.signum(m) != Math.signum(p1) ? m + p1 : m;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final float mod(float p0, float p1) {
    float m = p0 % p1;
    return m != 0.0f && Math.signum(m) != Math.signum(p1) ? m + p1 : m;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final int mod(byte p0, int p1) {
    int m = p0 % p1;
    // This is the same sign-mask correction as the byte version, already in int. mod(7, -3) gives
    // m = 1, opposite signs, so the result is 1 - 3 = -2.
    return m + (p1 & ((m ^ p1) & (-m | m)) >> 31);
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final int mod(int p0, int p1) {
    int m = p0 % p1;
    return m + (p1 & ((m ^ p1) & (-m | m)) >> 31);
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final int mod(long p0, int p1) {
    int m = (int) (p0 % p1);
    // The remainder is computed in long and then narrowed. Its size is below |p1|, so the int cast
    // loses nothing.
    return m != 0 && (m ^ p1) < 0 ? m + p1 : m;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final int mod(short p0, int p1) {
    int m = p0 % p1;
    return m + (p1 & ((m ^ p1) & (-m | m)) >> 31);
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final long mod(byte p0, long p1) {
    long m = p0 % p1;
    return m + (p1 & ((m ^ p1) & (-m | m)) >> 63);
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final long mod(int p0, long p1) {
    long m = p0 % p1;
    return m + (p1 & ((m ^ p1) & (-m | m)) >> 63);
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final long mod(long p0, long p1) {
    long m = p0 % p1;
    // This is the long form of the mask, shifted by 63 so that the full 64-bit sign spreads across
    // the value. mod(-7L, 3L) gives 2.
    return m + (p1 & ((m ^ p1) & (-m | m)) >> 63);
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final long mod(short p0, long p1) {
    long m = p0 % p1;
    return m + (p1 & ((m ^ p1) & (-m | m)) >> 63);
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final short mod(byte p0, short p1) {
    short m = (short) (p0 % p1);
    return (short) (m + (p1 & ((m ^ p1) & (-m | m)) >> 31));
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final short mod(int p0, short p1) {
    short m = (short) (p0 % p1);
    return m != 0 && (m ^ p1) < 0 ? (short) (m + p1) : m;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final short mod(long p0, short p1) {
    short m = (short) (p0 % p1);
    return m != 0 && (m ^ p1) < 0 ? (short) (m + p1) : m;
  }

  @SinceKotlin(version = "1.5")
  @InlineOnly
  @IntrinsicConstEvaluation
  public static final short mod(short p0, short p1) {
    short m = (short) (p0 % p1);
    return (short) (m + (p1 & ((m ^ p1) & (-m | m)) >> 31));
  }

  /**
   * This constructor ignores its argument and, like the no-argument one, passes 0 to the base
   * class.
   */
  public NumericOpsKt(int i) {
    super(0);
  }

}
