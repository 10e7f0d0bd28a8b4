/*
 * Function1 casting its argument to Character and returning InstantKt.n of it; other argument
 * types throw ClassCastException.
 */
package time.chars;

import kotlin.jvm.functions.Function1;
import kotlin.time.InstantKt;

public final class CharFunctionC implements Function1<Object, Object> {
    public CharFunctionC() {}

    @Override
    public final Object invoke(Object s) {
        return InstantKt.n((Character) s);
    }
}
