/*
 * Reads back the value pair and string list shapes that CallbackJson writes, returning empty
 * results instead of throwing on bad input.
 */
package com.pax.posproto.aidl.poslink.callback.utils;

import android.text.TextUtils;

import com.pax.poscomm.utils.CommLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallbackJsonParser {
    /**
     * Always returns two elements, "value" and "value2", each "" when missing or blank; invalid
     * JSON gives {"", ""}.
     */
    public static String[] unpackValues(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String value;
            if(jsonObject.has("value2") && !TextUtils.isEmpty(jsonObject.optString("value2"))){
                value = jsonObject.optString("value2");
                return new String[]{jsonObject.optString("value"), value};
            }else{
                return new String[]{jsonObject.optString("value"),""};
            }
        } catch (JSONException e) {
            CommLog.e("Unpack JSON Error, error string: " + jsonStr);
            return new String[]{"", ""};
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> void unpackList(String jsonStr, List<T> list) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONArray array = json.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                // The cast is unchecked, so a wrong T only fails where the caller reads the
                // element; a missing "list" key leaves list unchanged.
                list.add((T)array.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
