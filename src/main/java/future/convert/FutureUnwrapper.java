/*
 * ThenFutureCallback that maps a Converter.e_2 value to a new future by calling Converter.k on it;
 * the class keeps no state.
 */
package future.convert;

import com.koushikdutta.async.future.Converter;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.ThenFutureCallback;

public final class FutureUnwrapper implements ThenFutureCallback<Object, Converter.e_2> {
    public FutureUnwrapper() {}

    @Override
    public final Future then(Converter.e_2 data) {
        return Converter.k(data);
    }
}
