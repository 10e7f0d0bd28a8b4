/*
 * Generic identity function that returns its argument unchanged; both constructors pass zero to
 * the base class and ignore their own argument.
 */
package app.numeric;

import kotlin.SinceKotlin;
import kotlin.internal.InlineOnly;

public class IdentityKt extends IdentityKtBase {

  public IdentityKt() {
    super(0);
  }

  @SinceKotlin(version = "2.2")
  @InlineOnly
  public static final <A> A identity(A value) {
    return value;
  }

  public IdentityKt(int i) {
    super(0);
  }

}
