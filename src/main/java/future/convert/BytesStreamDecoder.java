/*
 * Stateless TypeConverter from byte[] to Object that hands both convert arguments to Converter.i
 * and returns the resulting future unchanged.
 */
package future.convert;

import com.koushikdutta.async.future.Converter;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.TypeConverter;

public final class BytesStreamDecoder implements TypeConverter<Object, byte[]> {
    public BytesStreamDecoder() {}

    @Override
    public final Future convert(byte[] from, String mime) {
        return Converter.i(from, mime);
    }
}
