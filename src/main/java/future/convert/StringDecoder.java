/*
 * TypeConverter from String to Object that returns the future Converter.d gives for the string and
 * mime argument, holding no state.
 */
package future.convert;

import com.koushikdutta.async.future.Converter;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.TypeConverter;

public final class StringDecoder implements TypeConverter<Object, String> {
    public StringDecoder() {}

    @Override
    public final Future convert(String from, String mime) {
        return Converter.d(from, mime);
    }
}
