package com.pax.posproto.base;

public class ProtocolStrings {
    public static String extractBetween(String originString, String separator, int index, int originCode) {
        String innerString = originString;
        String result = "";

        int found = 0;
        int length = 0;
        while (true) {
            found = innerString.indexOf(separator);
            if (found < 0) {
                // the tail after the last separator counts only in origin mode
                if (originCode == 1 && index == length) {
                    result = innerString;
                }
                break;
            }
            if (length == index) {
                result = innerString.substring(0, found);
                break;
            }
            innerString = innerString.substring(found + separator.length());
            ++length;
        }

        found = result.indexOf("\u0003");
        if (found >= 0) {
            result = result.substring(0, found);
        }
        return result;
    }

    public static int checkIndexValid(String[] datas, int index) {
        return datas.length <= index ? -1 : 0;
    }
}
