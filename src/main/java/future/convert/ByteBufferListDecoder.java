/*
 * TypeConverter from ByteBufferList to Object whose convert simply forwards the list and the mime
 * argument to Converter.l, keeping no state between calls.
 */
package future.convert;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.future.Converter;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.TypeConverter;

public final class ByteBufferListDecoder implements TypeConverter<Object, ByteBufferList> {
    public ByteBufferListDecoder() {}

    @Override
    public final Future convert(ByteBufferList from, String mime) {
        return Converter.l(from, mime);
    }
}
