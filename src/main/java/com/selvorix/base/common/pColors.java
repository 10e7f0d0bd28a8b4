/*
 * Maps a background color to a black or white text color. Initialize fills the static Regions
 * table with 19 named regions of ten spot colors each, and every spot carries a dark-text flag.
 * GetTextColorForSpot first searches that table for an exact color match and uses the matching
 * spot's flag. Only colors absent from the table fall back to getLuminance with a threshold of
 * 130. Initialize must run before GetTextColorForSpot gets a nonzero color, because the lookup
 * walks every region and spot without null checks.
 */
package com.selvorix.base.common;

import android.graphics.Color;

public class pColors {

    /**
     * Fixed at 19 slots, one per region built in Initialize. Every slot stays null until
     * Initialize runs, so adding a region means growing this size and adding a matching Regions[n]
     * line.
     */
    public static ColorRegion[] Regions = new ColorRegion[19];

    /**
     * Returns only Color.BLACK or Color.WHITE. A table hit needs exact ARGB equality, so a spot
     * color with a different alpha byte misses the table and goes to the luminance test.
     */
    public static int GetTextColorForSpot(int SpotColor) {
        // Zero is Color.TRANSPARENT. It is answered with black before the table is touched, so
        // this one value works even before Initialize.
        if (SpotColor==0) return Color.BLACK;

        // Regions are scanned in array order and spots in index order, so if a color were listed
        // twice, the first entry's flag would win.
        for (ColorRegion region : Regions) {
            for (ColorSpot spot: region.Spots) {
                if (spot.SpotColor==SpotColor) {
                    if (spot.DarkText)
                        return Color.BLACK;
                    else
                        return Color.WHITE;
                }
            }
        }

        // Fallback for colors outside the table, where a luminance below 130 counts as dark.
        // Example: pure red 0xFFFF0000 gives sqrt(0.241*255*255) ≈ 125, so white text is returned.
        if (getLuminance(SpotColor) < 130) {
            return Color.WHITE;
        } else {
            return Color.BLACK;
        }
    }

    // Perceived brightness (0..255) of the color
    public static int getLuminance(int color) {
        int R = Color.red(color);
        int G = Color.green(color);
        int B = Color.blue(color);
        // Weighted root of squared channels. The weights sum to 1.0, so white (255,255,255) yields
        // exactly 255 and black yields 0, and alpha is ignored. Example: 0xFFF44336 (244,67,54)
        // gives sqrt(14348+3102+198) ≈ 132, truncated to 132.
        return (int)(Math.sqrt(0.241 * R * R + 0.691 * G * G + 0.068 * B * B));
    }

    /**
     * Each call builds all 19 regions from fresh objects and replaces any earlier ones. Each row
     * gives the region's color and name, then spots 0 to 9 with the dark-text flag as the third
     * AddColor argument.
     */
    public static void Initialize() {
        Regions[0] = new ColorRegion(0xFFF44336,"Red").AddColor(0,0xFFFFEBEE,true).AddColor(1,0xFFFFCDD2,true).AddColor(2,0xFFEF9A9A,true).AddColor(3,0xFFE57373,true).AddColor(4,0xFFEF5350,false).AddColor(5,0xFFF44336,false).AddColor(6,0xFFE53935,false).AddColor(7,0xFFD32F2F,false).AddColor(8,0xFFC62828,false).AddColor(9,0xFFB71C1C,false);
        Regions[1] = new ColorRegion(0xFFE91E63,"Pink").AddColor(0,0xFFFCE4EC,true).AddColor(1,0xFFF8BBD0,true).AddColor(2,0xFFF48FB1,true).AddColor(3,0xFFF06292,false).AddColor(4,0xFFEC407A,false).AddColor(5,0xFFE91E63,false).AddColor(6,0xFFD81B60,false).AddColor(7,0xFFC2185B,false).AddColor(8,0xFFAD1457,false).AddColor(9,0xFF880E4F,false);
        Regions[2] = new ColorRegion(0xFF9C27B0,"Purple").AddColor(0,0xFFF3E5F5,true).AddColor(1,0xFFE1BEE7,true).AddColor(2,0xFFCE93D8,true).AddColor(3,0xFFBA68C8,false).AddColor(4,0xFFAB47BC,false).AddColor(5,0xFF9C27B0,false).AddColor(6,0xFF8E24AA,false).AddColor(7,0xFF7B1FA2,false).AddColor(8,0xFF6A1B9A,false).AddColor(9,0xFF4A148C,false);
        Regions[3] = new ColorRegion(0xFF673AB7,"Deep Purple").AddColor(0,0xFFEDE7F6,true).AddColor(1,0xFFD1C4E9,true).AddColor(2,0xFFB39DDB,true).AddColor(3,0xFF9575CD,false).AddColor(4,0xFF7E57C2,false).AddColor(5,0xFF673AB7,false).AddColor(6,0xFF5E35B1,false).AddColor(7,0xFF512DA8,false).AddColor(8,0xFF4527A0,false).AddColor(9,0xFF311B92,false);
        Regions[4] = new ColorRegion(0xFF3F51B5,"Indigo").AddColor(0,0xFFE8EAF6,true).AddColor(1,0xFFC5CAE9,true).AddColor(2,0xFF9FA8DA,true).AddColor(3,0xFF7986CB,false).AddColor(4,0xFF5C6BC0,false).AddColor(5,0xFF3F51B5,false).AddColor(6,0xFF3949AB,false).AddColor(7,0xFF303F9F,false).AddColor(8,0xFF283593,false).AddColor(9,0xFF1A237E,false);
        Regions[5] = new ColorRegion(0xFF2196F3,"Blue").AddColor(0,0xFFE3F2FD,true).AddColor(1,0xFFBBDEFB,true).AddColor(2,0xFF90CAF9,true).AddColor(3,0xFF64B5F6,true).AddColor(4,0xFF42A5F5,true).AddColor(5,0xFF2196F3,false).AddColor(6,0xFF1E88E5,false).AddColor(7,0xFF1976D2,false).AddColor(8,0xFF1565C0,false).AddColor(9,0xFF0D47A1,false);
        Regions[6] = new ColorRegion(0xFF03A9F4,"Light Blue").AddColor(0,0xFFE1F5FE,true).AddColor(1,0xFFB3E5FC,true).AddColor(2,0xFF81D4FA,true).AddColor(3,0xFF4FC3F7,true).AddColor(4,0xFF29B6F6,true).AddColor(5,0xFF03A9F4,true).AddColor(6,0xFF039BE5,false).AddColor(7,0xFF0288D1,false).AddColor(8,0xFF0277BD,false).AddColor(9,0xFF01579B,false);
        Regions[7] = new ColorRegion(0xFF00BCD4,"Cyan").AddColor(0,0xFFE0F7FA,true).AddColor(1,0xFFB2EBF2,true).AddColor(2,0xFF80DEEA,true).AddColor(3,0xFF4DD0E1,true).AddColor(4,0xFF26C6DA,true).AddColor(5,0xFF00BCD4,true).AddColor(6,0xFF00ACC1,true).AddColor(7,0xFF0097A7,false).AddColor(8,0xFF00838F,false).AddColor(9,0xFF006064,false);
        Regions[8] = new ColorRegion(0xFF009688,"Teal").AddColor(0,0xFFE0F2F1,true).AddColor(1,0xFFB2DFDB,true).AddColor(2,0xFF80CBC4,true).AddColor(3,0xFF4DB6AC,true).AddColor(4,0xFF26A69A,true).AddColor(5,0xFF009688,false).AddColor(6,0xFF00897B,false).AddColor(7,0xFF00796B,false).AddColor(8,0xFF00695C,false).AddColor(9,0xFF004D40,false);
        Regions[9] = new ColorRegion(0xFF4CAF50,"Green").AddColor(0,0xFFE8F5E9,true).AddColor(1,0xFFC8E6C9,true).AddColor(2,0xFFA5D6A7,true).AddColor(3,0xFF81C784,true).AddColor(4,0xFF66BB6A,true).AddColor(5,0xFF4CAF50,true).AddColor(6,0xFF43A047,false).AddColor(7,0xFF388E3C,false).AddColor(8,0xFF2E7D32,false).AddColor(9,0xFF1B5E20,false);
        Regions[10] = new ColorRegion(0xFF8BC34A,"Light Green").AddColor(0,0xFFF1F8E9,true).AddColor(1,0xFFDCEDC8,true).AddColor(2,0xFFC5E1A5,true).AddColor(3,0xFFAED581,true).AddColor(4,0xFF9CCC65,true).AddColor(5,0xFF8BC34A,false).AddColor(6,0xFF7CB342,true).AddColor(7,0xFF689F38,false).AddColor(8,0xFF558B2F,false).AddColor(9,0xFF33691E,false);
        Regions[11] = new ColorRegion(0xFFCDDC39,"Lime").AddColor(0,0xFFF9FBE7,true).AddColor(1,0xFFF0F4C3,true).AddColor(2,0xFFE6EE9C,true).AddColor(3,0xFFDCE775,true).AddColor(4,0xFFD4E157,true).AddColor(5,0xFFCDDC39,true).AddColor(6,0xFFC0CA33,true).AddColor(7,0xFFAFB42B,true).AddColor(8,0xFF9E9D24,true).AddColor(9,0xFF827717,false);
        Regions[12] = new ColorRegion(0xFFFFEB3B,"Yellow").AddColor(0,0xFFFFFDE7,true).AddColor(1,0xFFFFF9C4,true).AddColor(2,0xFFFFF59D,true).AddColor(3,0xFFFFF176,true).AddColor(4,0xFFFFEE58,true).AddColor(5,0xFFFFEB3B,true).AddColor(6,0xFFFDD835,true).AddColor(7,0xFFFBC02D,true).AddColor(8,0xFFF9A825,true).AddColor(9,0xFFF57F17,true);
        Regions[13] = new ColorRegion(0xFFFFC107,"Amber").AddColor(0,0xFFFFF8E1,true).AddColor(1,0xFFFFECB3,true).AddColor(2,0xFFFFE082,true).AddColor(3,0xFFFFD54F,true).AddColor(4,0xFFFFCA28,true).AddColor(5,0xFFFFC107,true).AddColor(6,0xFFFFB300,true).AddColor(7,0xFFFFA000,true).AddColor(8,0xFFFF8F00,true).AddColor(9,0xFFFF6F00,true);
        Regions[14] = new ColorRegion(0xFFFF9800,"Orange").AddColor(0,0xFFFFF3E0,true).AddColor(1,0xFFFFE0B2,true).AddColor(2,0xFFFFCC80,true).AddColor(3,0xFFFFB74D,true).AddColor(4,0xFFFFA726,true).AddColor(5,0xFFFF9800,true).AddColor(6,0xFFFB8C00,true).AddColor(7,0xFFF57C00,true).AddColor(8,0xFFEF6C00,false).AddColor(9,0xFFE65100,false);
        Regions[15] = new ColorRegion(0xFFFF5722,"Deep Orange").AddColor(0,0xFFFBE9E7,true).AddColor(1,0xFFFFCCBC,true).AddColor(2,0xFFFFAB91,true).AddColor(3,0xFFFF8A65,true).AddColor(4,0xFFFF7043,true).AddColor(5,0xFFFF5722,false).AddColor(6,0xFFF4511E,false).AddColor(7,0xFFE64A19,false).AddColor(8,0xFFD84315,false).AddColor(9,0xFFBF360C,false);
        Regions[16] = new ColorRegion(0xFF795548,"Brown").AddColor(0,0xFFEFEBE9,true).AddColor(1,0xFFD7CCC8,true).AddColor(2,0xFFBCAAA4,true).AddColor(3,0xFFA1887F,false).AddColor(4,0xFF8D6E63,false).AddColor(5,0xFF795548,false).AddColor(6,0xFF6D4C41,false).AddColor(7,0xFF5D4037,false).AddColor(8,0xFF4E342E,false).AddColor(9,0xFF3E2723,false);
        Regions[17] = new ColorRegion(0xFF9E9E9E,"Grey").AddColor(0,0xFFFAFAFA,true).AddColor(1,0xFFF5F5F5,true).AddColor(2,0xFFEEEEEE,true).AddColor(3,0xFFE0E0E0,true).AddColor(4,0xFFBDBDBD,true).AddColor(5,0xFF9E9E9E,true).AddColor(6,0xFF757575,false).AddColor(7,0xFF616161,false).AddColor(8,0xFF424242,false).AddColor(9,0xFF212121,false);
        Regions[18] = new ColorRegion(0xFF607D8B,"Blue Grey").AddColor(0,0xFFECEFF1,true).AddColor(1,0xFFCFD8DC,true).AddColor(2,0xFFB0BEC5,true).AddColor(3,0xFF90A4AE,true).AddColor(4,0xFF78909C,false).AddColor(5,0xFF607D8B,false).AddColor(6,0xFF546E7A,false).AddColor(7,0xFF455A64,false).AddColor(8,0xFF37474F,false).AddColor(9,0xFF263238,false);
    }

    /**
     * A named group of ten spots plus one representative color. GetTextColorForSpot never reads
     * RegionColor; it only compares against the Spots entries.
     */
    public static class ColorRegion {
        public int RegionColor;
        public String RegionName;
        public ColorSpot[] Spots;

        public ColorRegion(int rColor,String rName) {
            // Always ten slots, each null until AddColor fills it. The text-color lookup
            // dereferences every slot, so indexes 0 to 9 must all be filled before the lookup
            // runs.
            Spots = new ColorSpot[10];

            RegionColor = rColor;
            RegionName = rName;
        }

        /**
         * Stores the spot at the given index, replacing any earlier one, and returns this so calls
         * can chain as in Initialize. An index outside 0 to 9 throws
         * ArrayIndexOutOfBoundsException.
         */
        public ColorRegion AddColor(int SpotNumber,int SpotColor,boolean AutoTone) {
            Spots[SpotNumber] = new ColorSpot(SpotColor,AutoTone);
            return this;
        }
    }

    public static class ColorSpot {
        public int SpotColor;
        public boolean DarkText;

        /**
         * The AutoTone argument is stored as DarkText: true makes GetTextColorForSpot return black
         * for this color, false makes it return white.
         */
        public ColorSpot(int SpotColor,boolean AutoTone) {
            this.SpotColor = SpotColor;
            this.DarkText = AutoTone;
        }


    }
}
