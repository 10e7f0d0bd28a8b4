/*
 * TypeConverter declared String to String; convert returns the future from Converter.e for the
 * input and mime argument and keeps no state.
 */
package future.convert;

import com.koushikdutta.async.future.Converter;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.TypeConverter;

public final class StringEncoder implements TypeConverter<String, String> {
    public StringEncoder() {}

    @Override
    public final Future convert(String from, String mime) {
        return Converter.e(from, mime);
    }
}
