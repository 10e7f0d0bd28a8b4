/*
 * Another stateless byte[]-to-Object TypeConverter; its only work is returning Converter.h applied
 * to the incoming array and mime argument.
 */
package future.convert;

import com.koushikdutta.async.future.Converter;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.TypeConverter;

public final class BytesToStringDecoder implements TypeConverter<Object, byte[]> {
    public BytesToStringDecoder() {}

    @Override
    public final Future convert(byte[] from, String mime) {
        return Converter.h(from, mime);
    }
}
