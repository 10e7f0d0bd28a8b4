/*
 * Function1 casting its argument to Character and returning InstantKt.r of it; other argument
 * types throw ClassCastException.
 */
package time.chars;

import kotlin.jvm.functions.Function1;
import kotlin.time.InstantKt;

public final class CharFunctionF implements Function1<Object, Object> {
    public CharFunctionF() {}

    @Override
    public final Object invoke(Object s) {
        return InstantKt.r((Character) s);
    }
}
