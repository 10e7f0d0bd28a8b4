/*
 * ThenCallback step that serializes a JSONObject back to its JSON text with toString.
 */
package future.convert;

import com.koushikdutta.async.future.ThenCallback;

import org.json.JSONObject;

public final class JsonStringifier implements ThenCallback<Object, JSONObject> {
    public JsonStringifier() {}

    @Override
    public final Object then(JSONObject j) {
        return j.toString();
    }
}
