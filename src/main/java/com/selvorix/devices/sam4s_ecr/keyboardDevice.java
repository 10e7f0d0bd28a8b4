/*
 * Turns hardware key events into mapped key values for a listener supplied by the caller.
 * startKeyboard initialises the PtUtil layer and then registers a ScanListener. Its callback
 * parses each payload as a JSON array of objects with code and action fields and keeps only codes
 * 1 to 48. It drops repeated presses of a key that has not been released, translates the code with
 * mapKeyCode and passes the result to onKeyPress. The debounce state lives in the static
 * lastKeyCode, so every listener this class installs shares it, and stopKeyboard removes the
 * registration by passing null to PtUtil.
 */
package com.selvorix.devices.sam4s_ecr;

import android.alx.PtUtil;
import android.alx.ScanListener;

import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class keyboardDevice {

        // --- Key / scanner protocol constants ---
        public static final int MIN_KEY_CODE = 1;    // First valid key code
        /**
         * Together with the > 0 test in the listener, this limits accepted raw codes to 1 through
         * 48, so a code of 0 or 49 is skipped before any mapping.
         */
        public static final int MAX_KEY_CODE_EXCLUSIVE = 49;    // Key codes must be below this value
        /**
         * Each event's action field is compared with these two values; any other action matches
         * neither the press branch nor the release branch and is ignored.
         */
        public static final int ACTION_PRESS = 1;    // Key press event value
        public static final int ACTION_RELEASE = 0;    // Key release event value
        public static final int DEFAULT_SCAN_CODE = 18;   // Default scancode marker

        // Last key code used for debounce logic (start with an invalid marker)
        public static int lastKeyCode = -2;

        // Optional listener hook for custom key handling
        public interface IKeyBoardListener {
            /**
             * Receives the value returned by mapKeyCode, not the raw code, so it gets -1 for raw
             * code 8, which is inside the accepted range but has no case.
             */
            void onKeyPress(int scanCode);
        }

        /**
         * Decide cómo transformar el código recibido.
         * Por defecto reutilizamos {@link #mapKeyCode(int)}.
         */
        public static int translateKeyCode(int keyCode) {
            // Returns the same value as mapKeyCode, but the listener calls mapKeyCode directly, so
            // changing only this method does not change the keys delivered to onKeyPress.
            return mapKeyCode(keyCode);
        }

        // --- Key code mapping (SAM4S ECR) ---
        public static int mapKeyCode(int code) {
            psCommon.INSTANCE.isExtendedLog();

            // This is a fixed lookup from raw code to the value handed to the listener: for
            // example, raw 2 gives 13 and raw 27 gives 1, while any code without a case, such as
            // 8, 0 or 49, returns -1.
            switch (code) {
                case 1:
                    return 102;
                case 2:
                    return 13;
                case 3:
                    return 9;
                case 4:
                    return 6;
                case 5:
                    return 12;
                case 6:
                    return 14;
                case 7:
                    return 201;
                case 9:
                    return 100;
                case 10:
                    return 101;
                case 11:
                    return 203;
                case 12:
                    return 204;
                case 13:
                    return 212;
                case 14:
                    return 3;
                case 15:
                    return 11;
                case 16:
                    return 103;
                case 17:
                    return 210;
                case 18:
                    return 211;
                case 19:
                    return 8;
                case 20:
                    return 5;
                case 21:
                    return 2;
                case 22:
                    return 10;
                case 23:
                    return 112;
                case 24:
                    return 111;
                case 25:
                    return 7;
                case 26:
                    return 4;
                case 27:
                    return 1;

                case 28:
                    return 0;
                case 29:
                    return 110;
                case 30:
                    return 120;
                case 31:
                    return 223;
                case 32:
                    return 216;
                case 33:
                    return 224;
                case 34:
                    return 220;
                case 35:
                    return 221;
                case 36:
                    return 217;
                case 37:
                    return 213;
                case 38:
                    return 214;
                case 39:
                    return 218;
                case 40:
                    return 222;
                case 41:
                    return 215;
                case 42:
                    return 219;
                case 43:
                    return 205;
                case 44:
                    return 206;
                case 45:
                    return 207;
                case 46:
                    return 209;
                case 47:
                    return 202;
                case 48:
                    return 208;
                default:
                    return -1;
            }
        }

        /**
         * A null listener is accepted: events are still parsed and lastKeyCode is still updated,
         * but nothing is delivered.
         */
        public static void startKeyboard(final IKeyBoardListener keyBoardListener)
        {
            genericFunctions.initDevices();

            final ScanListener miListener = new ScanListener() {
                @Override
                public void a(int type,  String payload ) {
                    // An empty payload is skipped without being parsed or logged.
                    if (!payload.isEmpty()){

                        try{
                            JSONArray jsonArray = new JSONArray(payload);
                            int i;
                            JSONObject ojs;
                            int key_Code = -1;
                            int action = -1;
                            for(i=0; i<jsonArray.length(); i++) {
                                // Each element must be a JSON object with integer code and action
                                // fields; a missing or non-numeric field makes getInt throw
                                // JSONException, which ends processing of this payload.
                                ojs = (JSONObject) jsonArray.get(i);
                                key_Code = ojs.getInt("code");
                                action = ojs.getInt("action");
                                if (key_Code > 0 && key_Code < MAX_KEY_CODE_EXCLUSIVE) {
                                    if (action == ACTION_PRESS) {
                                        // Ignore repeated presses of the same key until it is released
                                        if (lastKeyCode == key_Code) return;
                                        // Remembers the held key, so a second press event for it
                                        // that arrives before its release is not delivered again.
                                        lastKeyCode = key_Code;

                                        if (keyBoardListener != null)
                                            keyBoardListener.onKeyPress(mapKeyCode(key_Code));
                                    }
                                }
                                // Only the release of the remembered key resets it to -2; for
                                // example, press 5, press 5 (dropped), release 5, press 5
                                // (delivered), while releasing a different key leaves the
                                // remembered key unchanged.
                                if (key_Code > 0 && key_Code < MAX_KEY_CODE_EXCLUSIVE) {
                                    if (action == ACTION_RELEASE) {
                                        if (key_Code == lastKeyCode)
                                            lastKeyCode = -2;
                                    }
                                }
                            }
                        }catch(JSONException e){
                            // Logs the parser message and then the raw payload, so the input that
                            // failed can be inspected.
                            pMessage.AddErrorLog("Keyboard.ScanListener",e.getMessage(), e);
                            pMessage.AddErrorLog("Keyboard.ScanListener","Read value: "+payload);
                        }
                    }
                }
            };
            PtUtil.setScanListener(miListener);

        }
        public static void stopKeyboard()
        {
            genericFunctions.initDevices();

            // Passing null removes the callback, but lastKeyCode is not reset, so a key held while
            // stopping stays remembered until its release event is seen.
            PtUtil.setScanListener(null);

        }

}
