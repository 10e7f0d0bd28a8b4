/*
 * Static helpers that convert numbers to and from raw bytes in a chosen byte order, pack
 * Parcelable objects into bytes through an Android Parcel, round-trip objects through Java
 * serialization, and parse bracketed list text such as "[a, b]" and braced map text such as
 * "{k=v}" into typed collections. The methods share no state beyond the log tag, and each
 * conversion pairs with its reverse: getDataArrayFromInstance with getInstanceFromByteArray, and
 * intToByteArray with byteArrayToInt.
 */
package com.android.common.telpo.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Util {

    public static final String TAG = "Util";

    /**
     * Reads only b[0..3], so an array shorter than four bytes throws. Each byte is masked with
     * 0xFF so a negative byte does not sign-extend over the higher bits. For {0x01, 0, 0, 0},
     * little endian gives 1 and big endian gives 16777216. Any order other than LITTLE_ENDIAN,
     * including null, is read as big endian.
     */
    public static int byteArrayToInt(byte[] b, ByteOrder byteOrder) {
        if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
            return b[0] & 0xFF |
                    (b[1] & 0xFF) << 8 |
                    (b[2] & 0xFF) << 16 |
                    (b[3] & 0xFF) << 24;
        } else {
            return b[3] & 0xFF |
                    (b[2] & 0xFF) << 8 |
                    (b[1] & 0xFF) << 16 |
                    (b[0] & 0xFF) << 24;
        }
    }

    public static int byteArrayToIntWithOffset(byte[] b, int start, ByteOrder byteOrder) {
        // A null array or fewer than four bytes from start returns -1. Four 0xFF bytes also decode
        // to -1, so that result alone does not tell a caller that the input was too short.
        if (b == null || start + 4 > b.length) return -1;
        if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
            return b[start] & 0xFF |
                    (b[start + 1] & 0xFF) << 8 |
                    (b[start + 2] & 0xFF) << 16 |
                    (b[start + 3] & 0xFF) << 24;
        } else {
            return b[start + 3] & 0xFF |
                    (b[start + 2] & 0xFF) << 8 |
                    (b[start + 1] & 0xFF) << 16 |
                    (b[start] & 0xFF) << 24;
        }
    }

    /**
     * The order is set before putInt because a ByteBuffer starts as big endian. For example, 1
     * with LITTLE_ENDIAN gives {1, 0, 0, 0}.
     */
    public static byte[] intToByteArray(int a, ByteOrder byteOrder) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(byteOrder);
        buffer.putInt(a);
        return buffer.array();
    }

    /**
     * b must be exactly eight bytes. More bytes overflow the buffer on put, and fewer leave the
     * limit below eight after flip, so getLong underflows.
     */
    public static long byteArrayToLong(byte[] b, ByteOrder byteOrder) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(byteOrder);
        buffer.put(b);
        // After put the position sits after the data. Flipping moves it back to zero so getLong
        // reads from the first byte.
        buffer.flip();//need flip
        return buffer.getLong();
    }


    /**
     * Needs exactly four bytes, for the same reasons as byteArrayToLong.
     */
    public static float byteArrayToFloat(byte[] b, ByteOrder byteOrder) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(byteOrder);
        buffer.put(b);
        buffer.flip();//need flip
        return buffer.getFloat();
    }

    public static byte[] floatToByteArray(float a, ByteOrder byteOrder) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(byteOrder);
        buffer.putFloat(a);
        return buffer.array();
    }

    public static byte[] longToByteArray(long a, ByteOrder byteOrder) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(byteOrder);
        buffer.putLong(a);
        return buffer.array();
    }

    /**
     * The Parcel is returned open, so the caller owns it and must recycle it. The position is
     * reset to 0 so reads start from the first byte, not from where unmarshalling stopped.
     */
    public static Parcel getParcelableFromByteArray(byte[] bytes, int offset, int length) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, offset, length);
        parcel.setDataPosition(0);
        return parcel;
    }

    public static byte[] getByteArrayFromParcelable(Parcelable... items) {
        Parcel parcel = Parcel.obtain();
        parcel.setDataPosition(0);
        // Writes the array length first, then each item with a null marker, so the bytes must be
        // read back as a typed array.
        parcel.writeTypedArray(items, 0);
        byte[] bytes = parcel.marshall();
        // Recycling happens only after marshall has produced an independent byte array.
        parcel.recycle();
        return bytes;
    }

    public static byte[] getByteArrayFromParcelable(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcel.setDataPosition(0);
        // Only the object's own fields are written, with no count or class header, so reading them
        // back needs that type's matching creator.
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /**
     * Null input gives an empty array, not null. Getting null back means serialization failed, for
     * example on an object that is not Serializable.
     */
    public static <T> byte[] getDataArrayFromInstance(T instance) {
        byte[] data;
        if(instance == null){
            data = new byte[0];
        }else {

            try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
                 ObjectOutputStream oos = new ObjectOutputStream(bos);) {
                oos.writeObject(instance);
                data = bos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return data;
    }

    /**
     * Null, empty or unreadable input returns null. The cast to T is unchecked, so a type mismatch
     * only shows up as a ClassCastException where the caller uses the result.
     */
    public static <T> T getInstanceFromByteArray(byte[] bytes) {
        Object instance = null;
        if (bytes != null && bytes.length != 0) {
            try (ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                 ObjectInputStream ois = new ObjectInputStream(bis);
            ) {
                instance = ois.readObject();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return (T) instance;
    }

    public static Object parseBoolean(String property) {
        // Never throws for non-null input. Any text other than "true", ignoring case, becomes
        // false.
        return Boolean.valueOf(property.trim());
    }

    public static Object parseInteger(String property) {
        return Integer.valueOf(property.trim());
    }

    public static Object parseFloat(String property) {
        return Float.valueOf(property.trim());
    }

    public static Object parseDouble(String property) {
        return Double.valueOf(property.trim());
    }

    public static Object parseLong(String property) {
        return Long.valueOf(property.trim());
    }

    public static Object parseShort(String property) {
        return Short.valueOf(property.trim());
    }

    public static Object parseByte(String property) {
        return Byte.valueOf(property.trim());
    }

    public static Object parseChar(String property) {
        // Empty or all-space input throws StringIndexOutOfBoundsException, which listStringToList
        // catches.
        return property.trim().charAt(0);
    }

    public static String parseKey(String prop) {
        // Takes the text before the first '=', so "a = 1" gives the key "a".
        return prop.split("=")[0].trim();
    }

    // Parses a string of the form "[a, b, c]" into a list of the given element type.
    public static <T> List<T> listStringToList(String str, Class<T> clazz) {
        // "[]" is only two characters long, so it returns null rather than an empty list. The
        // first and last characters are dropped without checking that they are brackets.
        if (str == null || str.length() <= 2) return null;
        // For any type not listed below, elements stay trimmed strings. A type other than String
        // or Object then fails the cast and the method returns null.
        Function<String, Object> function = s -> s.trim();
        if (clazz == Character.class) {
            function = Util::parseChar;
        } else if (clazz == Byte.class) {
            function = Util::parseByte;
        } else if (clazz == Short.class) {
            function = Util::parseShort;
        } else if (clazz == Integer.class) {
            function = Util::parseInteger;
        } else if (clazz == Long.class) {
            function = Util::parseLong;
        } else if (clazz == Float.class) {
            function = Util::parseFloat;
        } else if (clazz == Double.class) {
            function = Util::parseDouble;
        } else if (clazz == Boolean.class) {
            function = Util::parseBoolean;
        }
        try {
            // "[1, 2]" with Integer splits into "1" and " 2", which parse to [1, 2]. An element
            // that itself contains a comma is split apart.
            return Arrays.stream(str.substring(1, str.length() - 1).split(","))
                    .map(function::apply)
                    .map(clazz::cast)
                    .collect(Collectors.toList());
        } catch (ArrayIndexOutOfBoundsException | ClassCastException | StringIndexOutOfBoundsException | NumberFormatException e) {
            Log.e(TAG, "listStringToList: ", e);
            return null;
        }
    }

    // Parses a string of the form "{k1=v1, k2=v2}" into a map with values of the given type.
    public static <T> Map<String, T> mapStringToMap(String str, Class<T> clazz) {
        if (str == null || str.length() <= 2) return null;
        // Only the text between the first and second '=' of an entry becomes the value. An entry
        // "k=" splits to just ["k"] because Java drops trailing empty strings, so index 1 throws
        // and the method returns null.
        Function<String, Object> function = s -> clazz.cast(s.split("=")[1].trim());
        if (clazz == Character.class) {
            function = (Function<String, Object>) s -> clazz.cast(s.split("=")[1].trim().charAt(0));
        } else if (clazz == Byte.class) {
            function = (Function<String, Object>) s -> clazz.cast((Byte.valueOf(s.split("=")[1].trim())));
        } else if (clazz == Short.class) {
            function = (Function<String, Object>) s -> clazz.cast(Short.valueOf(s.split("=")[1].trim()));
        } else if (clazz == Integer.class) {
            function = (Function<String, Object>) s -> clazz.cast(Integer.valueOf(s.split("=")[1].trim()));
        } else if (clazz == Long.class) {
            function = (Function<String, Object>) s -> clazz.cast(Long.valueOf(s.split("=")[1].trim()));
        } else if (clazz == Float.class) {
            function = (Function<String, Object>) s -> clazz.cast(Float.valueOf(s.split("=")[1].trim()));
        } else if (clazz == Double.class) {
            function = (Function<String, Object>) s -> clazz.cast(Double.valueOf(s.split("=")[1].trim()));
        } else if (clazz == Boolean.class) {
            function = (Function<String, Object>) s -> clazz.cast(Boolean.valueOf(s.split("=")[1].trim()));
        }
        try {
            // "{a=1, b=2}" with Integer gives a=1 and b=2. A repeated key makes Collectors.toMap
            // throw IllegalStateException, which is not among the caught exceptions.
            return (Map) Arrays.stream(str.substring(1, str.length() - 1).split(","))
                    .collect(Collectors.toMap(Util::parseKey, function::apply));
        } catch (ArrayIndexOutOfBoundsException | ClassCastException | StringIndexOutOfBoundsException | NumberFormatException e) {
            Log.e(TAG, "mapStringToMap: ", e);
            return null;
        }
    }

}
