/*
 * Stateless TypeConverter from ByteBuffer to Object; convert passes the buffer and mime argument
 * straight to Converter.f and returns that future.
 */
package future.convert;

import com.koushikdutta.async.future.Converter;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.TypeConverter;

import java.nio.ByteBuffer;

public final class ByteBufferDecoder implements TypeConverter<Object, ByteBuffer> {
    public ByteBufferDecoder() {}

    @Override
    public final Future convert(ByteBuffer from, String mime) {
        return Converter.f(from, mime);
    }
}
