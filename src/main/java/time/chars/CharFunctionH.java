/*
 * Function1 casting its argument to Character and returning InstantKt.o of it; other argument
 * types throw ClassCastException.
 */
package time.chars;

import kotlin.jvm.functions.Function1;
import kotlin.time.InstantKt;

public final class CharFunctionH implements Function1<Object, Object> {
    public CharFunctionH() {}

    @Override
    public final Object invoke(Object s) {
        return InstantKt.o((Character) s);
    }
}
