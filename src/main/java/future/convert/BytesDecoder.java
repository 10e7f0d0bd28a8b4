/*
 * Stateless TypeConverter from byte[] to Object; convert passes the array and mime argument
 * unchanged to Converter.c and returns its future.
 */
package future.convert;

import com.koushikdutta.async.future.Converter;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.TypeConverter;

public final class BytesDecoder implements TypeConverter<Object, byte[]> {
    public BytesDecoder() {}

    @Override
    public final Future convert(byte[] from, String mime) {
        return Converter.c(from, mime);
    }
}
