/*
 * Defines handlers that process a step value for a PosCallback, plus helpers that turn step JSON
 * into callback calls. StepCallbacks parses the step envelope into a StepState and reports success
 * or failure in one of two ways: directly on the caller's thread (dispatch and notify) or through
 * a MainThreadRunner (post). MainThreadRunner delivers on the Android main looper only between
 * start and stop; otherwise the runnable runs inline on the caller's thread.
 */
package com.pax.posproto.aidl.poslink.callback.step;

import android.os.Handler;
import android.os.Looper;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.PosCallback;
import com.pax.posproto.aidl.poslink.callback.utils.CallbackJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public interface StepHandler<T extends PosCallback> {
    void handle(String value, T callback);

    class StepCallbacks {
        /**
         * Step identifiers; several values carry a "STATE_" prefix that their field names drop, so
         * match on the value, not the name.
         */
        public final static String FETCH_SUPPORT_STATES = "STATE_FETCH_SUPPORT_STATES";
        public final static String CARD_INFO = "CARD_INFO";
        public final static String PROCESSING = "STATE_PROCESSING";
        public final static String EXP_DATE = "EXP_DATE";
        public final static String ENTER_PIN = "ENTER_PIN";
        public final static String CHOOSE_EMV_APP = "CHOOSE_EMV_APP";
        public final static String INPUT_ACCOUNT = "INPUT_ACCOUNT";
        public final static String ZIP_CODE = "ZIP_CODE";
        public final static String VCODE = "VCODE";
        public final static String CHOOSE_LANGUAGE = "CHOOSE_LANGUAGE";
        public final static String WARN_REMOVE_CARD = "WARN_REMOVE_CARD";
        public final static String RNIB_TOUCH = "RNIB_TOUCH";

        public final static String ADD_SECURITY_CHAR = "STATE_ADD_SECURITY_CHAR";
        public final static String DELETE_SECURITY_CHAR = "STATE_DELETE_SECURITY_CHAR";

        public final static String PIN_LENGTH_CHANGE = "STATE_PIN_LENGTH_CHANGE";
        public final static String INPUT_LUHN_CHECK_OK = "STATE_INPUT_LUHN_CHECK_OK";
        public final static String INPUT_LUHN_CHECK_ERROR = "STATE_INPUT_LUHN_CHECK_ERROR";
        public final static String INPUT_FORMAT_ERROR = "STATE_INPUT_FORMAT_ERROR";
        public final static String ADD_PIN_CHAR = "ADD_PIN_CHAR";
        public final static String CLEAR_PIN = "CLEAR_PIN";

        /**
         * Reports synchronously on the calling thread; callback must be non-null because
         * notifySuccess dereferences it without a check.
         */
        public static void dispatchSuccess(final CurrentStepCallback callback, final String returnJsonStr) {
            notifySuccess(callback, returnJsonStr);
        }

        /**
         * Unlike notifySuccess, a null callback is skipped. Delivery goes through callbackRunner,
         * so it lands on the main thread when the runner is active and runs inline otherwise.
         */
        public static void postSuccess(final String returnJsonStr, MainThreadRunner callbackRunner, final CurrentStepCallback callback) {
            CommLog.v("currentStepCallback, onSuccess");
            if (callback != null) {
                callbackRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback instanceof JsonStepCallback) {
                            try {
                                // Strips the envelope keys so onResultJson sees only step-specific
                                // data, e.g. {"state":"CARD_INFO","value":"x","extra":1} arrives
                                // as {"extra":1}.
                                JSONObject obj = new JSONObject(returnJsonStr);
                                obj.remove("state");
                                obj.remove("can_send_back");
                                obj.remove("receiver_id");
                                obj.remove("support_area");
                                obj.remove("version");
                                obj.remove("value");
                                // onSuccess fires before onResultJson; if returnJsonStr is not
                                // valid JSON, the exception is printed and neither callback is
                                // called.
                                callback.onSuccess();
                                ((JsonStepCallback) callback).onResultJson(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Plain callbacks get no payload, so returnJsonStr is not parsed here.
                            callback.onSuccess();
                        }
                    }
                });
            }
        }

        /**
         * Same key stripping and call order as postSuccess, but it runs immediately on the
         * caller's thread.
         */
        public static void notifySuccess(final CurrentStepCallback callback, final String returnJsonStr) {
            if (callback instanceof JsonStepCallback) {
                try {
                    JSONObject obj = new JSONObject(returnJsonStr);
                    obj.remove("state");
                    obj.remove("can_send_back");
                    obj.remove("receiver_id");
                    obj.remove("support_area");
                    obj.remove("version");
                    obj.remove("value");
                    callback.onSuccess();
                    ((JsonStepCallback) callback).onResultJson(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                callback.onSuccess();
            }
        }

        /**
         * Synchronous failure report; code and msg are passed through unchanged.
         */
        public static void dispatchFail(CurrentStepCallback callback, final String code, final String msg) {
            notifyFail(callback, code, msg);
        }

        /**
         * Code comes from "value" and msg from "value2", which is empty when absent or blank; e.g.
         * {"value":"E1","value2":"Timeout"} yields onFail("E1","Timeout"). The string is parsed
         * even when callback is null.
         */
        public static void postFail(String returnJsonStr, MainThreadRunner callbackRunner, final CurrentStepCallback callback) {
            final String[] values = CallbackJsonParser.unpackValues(returnJsonStr);
            final String code = values[0];
            final String msg = values[1];

            if (callback != null) {
                callbackRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(code, msg);
                    }
                });
            }
        }

        public static void notifyFail(final CurrentStepCallback callback, final String code, final String msg) {
            callback.onFail(code, msg);
        }

        /**
         * Both "state" and "can_send_back" are required. If either is missing or mistyped, or the
         * string is not JSON, the result is StepState("", false). For example,
         * {"state":"ENTER_PIN","can_send_back":true} gives supportArea false because that key is
         * absent.
         */
        public static StepState parseStepState(String returnJsonStr) {
            String state = "";
            boolean canSendBack = false;
            boolean supportArea;
            try {
                JSONObject jsonObject = new JSONObject(returnJsonStr);
                state = jsonObject.getString("state");
                canSendBack = jsonObject.getBoolean("can_send_back");
                // opt returns null for an absent key, which selects the two-argument constructor
                // and leaves supportArea at its default false.
                if (jsonObject.opt("support_area") != null) {
                    supportArea = jsonObject.getBoolean("support_area");
                } else {
                    return new StepState(state, canSendBack);
                }
                return new StepState(state, canSendBack, supportArea);
            } catch (JSONException e) {
                e.printStackTrace();
                CommLog.exceptionLog(e);
                return new StepState("", false);
            }
        }
    }

    /**
     * Parsed step envelope; supportArea stays false unless the three-argument constructor set it.
     */
    class StepState {
        public String state;
        public boolean canSendBack;
        public boolean supportArea;

        public StepState(String state, boolean canSendBack) {
            this.state = state;
            this.canSendBack = canSendBack;
        }

        public StepState(String state, boolean canSendBack, boolean supportArea) {
            this.state = state;
            this.canSendBack = canSendBack;
            this.supportArea = supportArea;
        }

        public boolean getSupportArea() {
            return supportArea;
        }

        public boolean getCanSendBack() {
            return canSendBack;
        }

        public String getState() {
            return state;
        }

        @Override
        public String toString() {
            // supportArea is left out of this text.
            return "state=" + state + ", canSendBack=" + canSendBack;
        }
    }

    /**
     * Holds an active flag and a main-looper Handler. start must run before post for posting to
     * happen; otherwise post runs the task inline.
     */
    class MainThreadRunner {
        public boolean active;
        public Handler handler;

        public void start() {
            active = true;
            handler = new Handler(Looper.getMainLooper());
        }

        public void stop() {
            if (handler != null) {
                // Drops every queued runnable, so callbacks posted but not yet run are discarded.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            active = false;
        }

        public void post(Runnable runnable) {
            postOrRun(active, handler, runnable);
        }

        /**
         * handler is read only when active is true, and start sets both together.
         */
        public static void postOrRun(boolean active, Handler handler, Runnable runnable) {
            if (active) {
                handler.post(runnable);
            } else {
                runnable.run();
            }
        }
    }
}
