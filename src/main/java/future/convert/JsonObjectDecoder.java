/*
 * TypeConverter from JSONObject to Object; convert returns the future produced by Converter.b for
 * the object and mime argument, adding nothing of its own.
 */
package future.convert;

import com.koushikdutta.async.future.Converter;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.TypeConverter;

import org.json.JSONObject;

public final class JsonObjectDecoder implements TypeConverter<Object, JSONObject> {
    public JsonObjectDecoder() {}

    @Override
    public final Future convert(JSONObject from, String mime) {
        return Converter.b(from, mime);
    }
}
