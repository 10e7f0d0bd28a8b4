/*
 * Describes a zone with an idRate, an isExternal flag and an array of Detail entries, each a
 * placed element with kind, guests, color and image code.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class Zone {
    public String id;
    public String code;
    public String zName;
    public boolean isExternal;
    public String idRate;
    public Detail[] details;

    public static class Detail
    {
        public String codeDetail;
        public String dName;
        public String kind;
        public int guests;
        public String groupable;
        public String color;
        public String imageCode;
        /**
         * Position, resize and size values are doubles, so coordinates such as 12.5 can be stored.
         */
        public double xPos;
        public double yPos;
        public double xResize;
        public double yResize;
        public double height;
        public double width;
    }
}
