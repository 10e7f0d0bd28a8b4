/*
 * Function1 casting its argument to Character and returning InstantKt.p of it; other argument
 * types throw ClassCastException.
 */
package time.chars;

import kotlin.jvm.functions.Function1;
import kotlin.time.InstantKt;

public final class CharFunctionD implements Function1<Object, Object> {
    public CharFunctionD() {}

    @Override
    public final Object invoke(Object s) {
        return InstantKt.p((Character) s);
    }
}
