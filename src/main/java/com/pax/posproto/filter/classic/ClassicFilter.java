package com.pax.posproto.filter.classic;

import com.pax.poscomm.posapi.internal.MapBuilder;

import java.util.Map;

public interface ClassicFilter {
     /**
      * Keyed by the command string from the message; looking up a command not listed here returns
      * null.
      */
     Map<String/*Command String*/, ClassicFilter> FILTERS = MapBuilder.<String, ClassicFilter>create()
            .put("A18", new MaskField3Filter())
            .put("A50", new MaskField29SubFilter())
            .put("A51", new MaskMultiFieldFilter())
            .put("A41", new MaskField8To10Filter())
            .put("A47", new UncheckedMaskField5Filter())
            .put("A76", new MaskField4Filter())
            .put("A28", new MaskField2Filter())
            .put("A29", new MaskField5And6Filter())
            .put("M00", new MaskM00Filter())
            .put("M01", new MaskM01Filter())
            .put("A84", new MaskField2CheckedFilter())
            .put("A85", new MaskField6Filter())
            .put("A81", new MaskField5Filter())
            .put("A89", new MaskField5SecondFilter())
            .put("X00", new MaskX00Filter())
            .put("X01", new MaskX01Filter())
            .build();

    String filter(String commandStr, String separator, String content);

    class FilterUtils {
        /**
         * A global switch read by most filters; the X00, X01 and A47 filters ignore it.
         */
        public static boolean disabled = false;

        public static String replaceWithLengthMarker(String content, String field) {
            // A 16-character field becomes "***:16", so only the length stays visible.
            return replaceSegment(content, field, lengthMarker(field.length()).toString());
        }

        /**
         * Searches from the start of field index (counted as in ProtocolStrings.extractBetween), so
         * the same text in an earlier field or length marker stays as it is.
         */
        public static String replaceWithLengthMarker(String content, String separator, int index, String field) {
            return replaceSegment(content, separator, index, field, lengthMarker(field.length()).toString());
        }

        public static String replaceSegment(String content, String separator, int index, String field, String replacement) {
            int start = 0;
            for (int i = 0; i < index && start >= 0; i++) {
                start = content.indexOf(separator, start);
                if (start >= 0) start += separator.length();
            }
            if (start < 0) return content;
            return content.substring(0, start) + replaceSegment(content.substring(start), field, replacement);
        }

        public static StringBuilder stars(int len) {
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < len; ++i) out.append("*");
            return out;
        }

        public static StringBuilder lengthMarker(int len) {
            return new StringBuilder().append("***").append(":").append(len);
        }

        public static String replaceSegment(String content, String field, String replacement) {
            // Null or empty fields leave the content unchanged, so absent fields are harmless.
            if (field == null || "".equals(field)) {
                return content;
            }
            return replaceFirstOccurrence(content, field, replacement);
        }


        /**
         * Replace the first occurrence of searchFor in content
         *
         * @param content     String to replace the text within
         * @param searchFor   String to search for
         * @param replaceWith String to replace it with
         * @return Resulting string
         */
        public static String replaceFirstOccurrence(String content, CharSequence searchFor, CharSequence replaceWith) {

            String searchForStr = searchFor.toString();
            String replaceWithStr = replaceWith.toString();
            int nFirstIndex = content.indexOf(searchForStr);

            // The second check always holds once indexOf finds a match; only the first occurrence
            // is replaced.
            if ((nFirstIndex != -1) && (nFirstIndex + searchForStr.length() <= content.length())) {
                String strTemp1 = content.substring(0, nFirstIndex);
                String strTemp2 = content.substring(nFirstIndex + searchForStr.length());
                content = strTemp1 + replaceWithStr + strTemp2;

            }
            return content;
        }

        /**
         * to mask the account number ,first 6 digits and last 4 digits are remained, others are replaced by ‘*’
         *
         * @param oriStr which is the original value
         * @return String of masked result
         */
        public static String maskValue(String oriStr) {
            String mskStr;
            // Return "***" if Original value is null/empty
            if (oriStr == null || "".equals(oriStr)) {
                mskStr = "***";
            } else {
                // "4111111111111111" becomes "411111******1111"; values of 10 characters or fewer
                // become "***:len".
                if (oriStr.length() > 10) {
                    StringBuilder stars = stars(oriStr.length() - 10);
                    mskStr = oriStr.substring(0, 6);
                    mskStr += stars.toString();
                    mskStr += oriStr.substring(oriStr.length() - 4);
                } else {
                    // Return "***:length" if Original value is length <= 10
                    mskStr = "***:" + oriStr.length();
                }
            }
            return mskStr;
        }
    }
}
