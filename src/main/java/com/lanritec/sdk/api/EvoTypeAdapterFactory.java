/*
 * Gives Gson a custom converter for java.util.Date and returns null for all other types, which
 * makes Gson use its defaults. Dates are read from UTC strings whose fractional seconds are first
 * normalised to exactly three digits. They are written with milliseconds and a fixed "+00:00"
 * suffix. Two shared SimpleDateFormat instances do the work, and each is used only while holding
 * its own lock.
 */
package com.lanritec.sdk.api;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EvoTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Matches the raw type exactly, so Date subclasses are not handled here.
        if(type.getRawType().equals(Date.class)) {
            return (TypeAdapter<T>) new DateTypeAdapter();
        }
        return null;
    }

    private static class DateTypeAdapter extends TypeAdapter<Date> {
        /**
         * With the single S pattern the fraction is parsed as a count of milliseconds, which is
         * why read pads it to three digits first: an unpadded "5" would mean 5 ms, while the
         * padded "500" means half a second.
         */
        private static final DateFormat DATE_FORMAT_READ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S", Locale.US);
        private static final DateFormat DATE_FORMAT_WRITE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'+00:00'", Locale.US);

        static {
            // Both formats use UTC; the "+00:00" in the write pattern is literal text and is
            // correct only because formatting happens in UTC.
            DATE_FORMAT_READ.setTimeZone(TimeZone.getTimeZone("UTC"));
            DATE_FORMAT_WRITE.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            // A JSON null becomes a null Date without consuming anything else.
            if(in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                String date = in.nextString();
                // Set the fractional seconds to exactly three digits before parsing
                if (date.contains(".")) {
                    // Assumes the seconds end at index 19 with the dot there. For example, a
                    // fraction "5" becomes "500" and "1234567" becomes "123"; any text after the
                    // fraction digits is kept.
                    int end = 20;
                    while (end < date.length() && Character.isDigit(date.charAt(end))) {
                        end++;
                    }
                    String millis = date.substring(20, end);
                    int length = millis.length();
                    while (length < 3) {
                        millis += "0";
                        length++;
                    }
                    date = date.substring(0, 20) + millis.substring(0, 3) + date.substring(end);
                } else if (date.length() < 23) {
                    // A 19-character value with no dot gets ".000".
                    date = date.substring(0, 19) + ".000";
                }
                // SimpleDateFormat keeps mutable parse state, so concurrent Gson calls must not
                // share it unlocked.
                synchronized (DATE_FORMAT_READ) {
                    // DateFormat.parse(String) may stop before the end of the text, so any zone
                    // text after the fraction is ignored and the time is taken as UTC.
                    return DATE_FORMAT_READ.parse(date);
                }
            } catch (ParseException throwable) {
                // Wrapping as JsonParseException lets ApiResponse.deserializeJsonBody treat a bad
                // date like any other unparseable body.
                throw new JsonParseException(throwable);
            }
        }

        @Override
        public void write(JsonWriter out, Date date) throws IOException {
            // A null Date is written as JSON null rather than as a string.
            if(date == null) {
                out.nullValue();
            } else {
                String text;
                synchronized (DATE_FORMAT_WRITE) {
                    text = DATE_FORMAT_WRITE.format(date);
                }
                out.value(text);
            }
        }
    }
}
