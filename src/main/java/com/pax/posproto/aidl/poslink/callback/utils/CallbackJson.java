/*
 * Serializes callback results, input-area layouts and string lists into JSON text. Each encoder
 * builds a fresh JSONObject, prints and swallows any JSONException, and returns whatever was built
 * up to that point. encodeResult and encodeList produce the shapes that
 * CallbackJsonParser.unpackValues and unpackList read back.
 */
package com.pax.posproto.aidl.poslink.callback.utils;

import com.pax.poscomm.constant.CommConst;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAreaParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallbackJson {
    /**
     * Result carrier with an int code and up to two values; value2 stays null unless the
     * three-argument constructor is used.
     */
    public static class ValueResult<T> {
        public int code;
        public T value;
        public T value2;

        public static final int CODE_SUCCESS = 0;
        public static final int CODE_FAILURE = -1;

        public ValueResult(int code, T value) {
            this.code = code;
            this.value = value;
        }

        public ValueResult(int code, T value,T value2) {
            this.code = code;
            this.value = value;
            this.value2 = value2;
        }

        public int getCode() {
            return code;
        }

        public T getValue() {
            return value;
        }

        public T getValue2() {
            return value2;
        }
    }

    public static String encodeResult(ValueResult<?> result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", result.getCode());
            // Null values become "" so the "value" and "value2" keys are always present; e.g. new
            // ValueResult<>(0, "1234") encodes as {"code":0,"value":"1234","value2":""}.
            jsonObject.put("value", result.getValue() == null ? "" : result.getValue());
            jsonObject.put("value2", result.getValue2() == null ? "" : result.getValue2());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public static String encodeArea(int offsetX, int offsetY, int width, int height,
                                    String orderId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("offsetX", offsetX);
            jsonObject.put("offsetY", offsetY);
            jsonObject.put("width", width);
            jsonObject.put("height", height);
            jsonObject.put("height", height);
            // orderId is written under the "sendState" key.
            jsonObject.put("sendState", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String encodeInputParams(InputAreaParams inputAreaParams, String orderId) {
        JSONObject jsonObject = new JSONObject();
        // inputAreaParams must be non-null, as its fields are read directly.
        byte[] leftImg = inputAreaParams.leftImg;
        String leftImgStr = null;
        try {
            // The image is embedded only when present and at most 102400 bytes; otherwise
            // leftImgStr stays null.
            if(leftImg != null && leftImg.length <= 102400){
                leftImgStr = new String(leftImg, CommConst.BYTE_TO_STRING_CHARSET);
            }
            jsonObject.put("offsetX", inputAreaParams.offsetX);
            jsonObject.put("offsetY", inputAreaParams.offsetY);
            jsonObject.put("width", inputAreaParams.width);
            jsonObject.put("height", inputAreaParams.height);
            jsonObject.put("hint", inputAreaParams.hint);
            jsonObject.put("strokeColor", inputAreaParams.strokeColor);
            jsonObject.put("strokeWidth", inputAreaParams.strokeWidth);
            jsonObject.put("cornerRadius", inputAreaParams.cornerRadius);
            jsonObject.put("paddingLeft", inputAreaParams.paddingLeft);
            jsonObject.put("paddingRight", inputAreaParams.paddingRight);
            jsonObject.put("paddingTop", inputAreaParams.paddingTop);
            jsonObject.put("paddingBottom", inputAreaParams.paddingBottom);
            // Putting a null value removes the key, so an absent or oversized image leaves no
            // "leftImg" entry; the same holds for a null hint.
            jsonObject.put("leftImg", leftImgStr);
            jsonObject.put("imgWidth", inputAreaParams.imgWidth);
            jsonObject.put("imgHeight", inputAreaParams.imgHeight);
            jsonObject.put("sendState", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String encodeList(List<String> list) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // Element order is kept; an empty list encodes as {"list":[]}.
            for (String str : list) {
                array.put(str);
            }
            jsonObject.put("list", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
