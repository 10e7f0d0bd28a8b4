/*
 * Function1 casting its argument to Character and returning InstantKt.s of it; other argument
 * types throw ClassCastException.
 */
package time.chars;

import kotlin.jvm.functions.Function1;
import kotlin.time.InstantKt;

public final class CharFunctionG implements Function1<Object, Object> {
    public CharFunctionG() {}

    @Override
    public final Object invoke(Object s) {
        return InstantKt.s((Character) s);
    }
}
