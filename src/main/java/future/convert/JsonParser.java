/*
 * ThenCallback step parsing a String into a JSONObject; malformed text throws JSONException out of
 * then instead of returning a value.
 */
package future.convert;

import com.koushikdutta.async.future.ThenCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParser implements ThenCallback<JSONObject, String> {
    public JsonParser() {}

    @Override
    public final JSONObject then(String json) throws JSONException {
        return new JSONObject(json);
    }
}
