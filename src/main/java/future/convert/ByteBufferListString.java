/*
 * TypeConverter declared as ByteBufferList to String; convert holds no logic of its own and
 * returns the future from Converter.j for the same two arguments.
 */
package future.convert;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.future.Converter;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.TypeConverter;

public final class ByteBufferListString implements TypeConverter<String, ByteBufferList> {
    public ByteBufferListString() {}

    @Override
    public final Future convert(ByteBufferList from, String mime) {
        return Converter.j(from, mime);
    }
}
