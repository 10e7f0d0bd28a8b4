/*
 * Function1 casting its argument to Character and returning InstantKt.q of it; other argument
 * types throw ClassCastException.
 */
package time.chars;

import kotlin.jvm.functions.Function1;
import kotlin.time.InstantKt;

public final class CharFunctionE implements Function1<Object, Object> {
    public CharFunctionE() {}

    @Override
    public final Object invoke(Object s) {
        return InstantKt.q((Character) s);
    }
}
