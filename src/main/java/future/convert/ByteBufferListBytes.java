/*
 * TypeConverter declared to turn a ByteBufferList into byte[]; convert does no work itself and
 * returns whatever future Converter.a yields for both arguments.
 */
package future.convert;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.future.Converter;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.TypeConverter;

public final class ByteBufferListBytes implements TypeConverter<byte[], ByteBufferList> {
    public ByteBufferListBytes() {}

    @Override
    public final Future convert(ByteBufferList from, String mime) {
        return Converter.a(from, mime);
    }
}
