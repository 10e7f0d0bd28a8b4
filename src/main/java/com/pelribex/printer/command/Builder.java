/*
 * Turns a printer model string and a command name into the bytes to send. It picks the model's
 * series name from PrinterConstants.PRINTER_MODEL_SERIES, loads the class of that name from
 * MODEL_PACKAGE by reflection, and reads the static byte-array field whose name equals the command
 * string. Every byte[]-returning helper below goes through build, so each one yields null when the
 * series class or field cannot be found or read, and callers must check for null. A few helpers
 * change the looked-up bytes, by overwriting an operand, appending one, or repeating the command.
 * The byte arrays declared directly here are not resolved through build.
 */
package com.pelribex.printer.command;

import com.pelribex.printer.PrinterConstants;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

/**
 * Holds only static members and is used without an instance, so every call is independent and no
 * state is kept between lookups.
 */
public final class Builder {
    /**
     * Prefix that build and isSupported join to the series name with a dot, so series S resolves
     * to the class com.pelribex.printer.model.S. A series with no class under this package makes
     * build return null and isSupported return false.
     */
    public static final String MODEL_PACKAGE = "com.pelribex.printer.model";

    /**
     * Each CMD_NAME_ string is the exact name of a static byte[] field that a series class is
     * expected to declare, and build finds the field by this text. The spelling must therefore
     * match the model class field character for character, including forms such as
     * KANJI_CHATACTER_ON and PRINT_DIRECION_, or the lookup fails and null comes back.
     */
    public static final String CMD_NAME_INITIALIZATION = "INITIALIZATION";
    /**
     * The bytes are held directly in this class rather than read from a model class, so they are
     * the same for every model and never pass through build.
     */
    public static final byte[] CMD_INITIALIZATION = {(byte) 0x1B, (byte) 0x40};

    /**
     * The identification queries below all share their first two bytes and differ only in the
     * third, which picks the item being asked for. Each array is paired with a name string in the
     * same way as the looked-up commands.
     */
    public static final String CMD_NAME_PRINTER_ID_MODEL_ID = "PRINTER_ID_MODEL_ID";
    public static final byte[] CMD_PRINTER_ID_MODEL_ID = {(byte) 0x1D, (byte) 0x49, (byte) 0x01};
    public static final String CMD_NAME_PRINTER_ID_TYPE_ID = "PRINTER_ID_TYPE_ID";
    public static final byte[] CMD_PRINTER_ID_TYPE_ID = {(byte) 0x1D, (byte) 0x49, (byte) 0x02};
    public static final String CMD_NAME_PRINTER_ID_FEATURE_ID = "PRINTER_ID_FEATURE_ID";
    public static final byte[] CMD_PRINTER_ID_FEATURE_ID = {(byte) 0x1D, (byte) 0x49, (byte) 0x03};
    public static final String CMD_NAME_PRINTER_ID_FIRMWARE_VERSION = "PRINTER_ID_FIRMWARE_VERSION";
    public static final byte[] CMD_PRINTER_ID_FIRMWARE_VERSION = {(byte) 0x1D, (byte) 0x49, (byte) 0x41};
    public static final String CMD_NAME_PRINTER_ID_MANUFACTURER = "PRINTER_ID_MANUFACTURER";
    public static final byte[] CMD_PRINTER_ID_MANUFACTURER = {(byte) 0x1D, (byte) 0x49, (byte) 0x42};
    public static final String CMD_NAME_PRINTER_ID_PRINTER_MODEL = "PRINTER_ID_PRINTER_MODEL";
    public static final byte[] CMD_PRINTER_ID_PRINTER_MODEL = {(byte) 0x1D, (byte) 0x49, (byte) 0x43};
    public static final String CMD_NAME_PRINTER_ID_CODE_PAGE = "PRINTER_ID_CODE_PAGE";
    public static final byte[] CMD_PRINTER_ID_CODE_PAGE = {(byte) 0x1D, (byte) 0x49, (byte) 0x45};
    public static final String CMD_NAME_PRINTER_ID_PRODUCT_SERIAL = "PRINTER_ID_PRODUCT_SERIAL";
    public static final byte[] CMD_PRINTER_ID_PRODUCT_SERIAL = {(byte) 0x1D, (byte) 0x49, (byte) 0x44};

    public static final String CMD_NAME_KANJI_CHATACTER_ON = "KANJI_CHATACTER_ON";
    public static final String CMD_NAME_KANJI_CHATACTER_OFF = "KANJI_CHATACTER_OFF";

    public static final String CMD_NAME_BIG5_GB2312 = "BIG5_GB2312";

    public static final String CMD_NAME_KS5601 = "KS5601";

    public static final String CMD_NAME_SHIFT_JIS = "SHIFT_JIS";

    /**
     * The constant's Java name and its string value differ. build uses the string, so a model
     * class must declare a field named CHARACTER_CODE_PAGE for this lookup to succeed.
     */
    public static final String CMD_NAME_SET_CODE_PAGE = "CHARACTER_CODE_PAGE";

    public static final String CMD_NAME_CODE_PAGE_437_USA = "CODE_PAGE_437_USA";
    public static final String CMD_NAME_CODE_PAGE_850_MULTILINGUAL = "CODE_PAGE_850_MULTILINGUAL";
    public static final String CMD_NAME_CODE_PAGE_852_LATIN2 = "CODE_PAGE_852_LATIN2";
    public static final String CMD_NAME_CODE_PAGE_860_PORTUGUESE = "CODE_PAGE_860_PORTUGUESE";
    public static final String CMD_NAME_CODE_PAGE_863_CCANADIAN_FRENCH = "CODE_PAGE_863_CCANADIAN_FRENCH";
    public static final String CMD_NAME_CODE_PAGE_865_NORDIC = "CODE_PAGE_865_NORDIC";
    public static final String CMD_NAME_CODE_PAGE_1252_LATIN1 = "CODE_PAGE_1252_LATIN1";
    public static final String CMD_NAME_CODE_PAGE_1250_CZECH = "CODE_PAGE_1250_CZECH";
    public static final String CMD_NAME_CODE_PAGE_1251_CYRILLIC = "CODE_PAGE_1251_CYRILLIC";
    public static final String CMD_NAME_CODE_PAGE_FARSI = "CODE_PAGE_FARSI";
    public static final String CMD_NAME_CODE_PAGE_KATAKANA = "CODE_PAGE_KATAKANA";

    public static final String CMD_NAME_CODE_PAGE_HEBREW_OLD_CODE = "CODE_PAGE_HEBREW_OLD_CODE";
    public static final String CMD_NAME_CODE_PAGE_KHMER_CAMBODIA = "CODE_PAGE_KHMER_CAMBODIA";

    public static final String CMD_NAME_CODE_PAGE_737_GREEK = "CODE_PAGE_737_GREEK";
    public static final String CMD_NAME_CODE_PAGE_775_BALTIC = "CODE_PAGE_775_BALTIC";
    public static final String CMD_NAME_CODE_PAGE_855_CYRILLIC = "CODE_PAGE_855_CYRILLIC";
    public static final String CMD_NAME_CODE_PAGE_862_HEBREW_DOS_CODE = "CODE_PAGE_862_HEBREW_DOS_CODE";
    public static final String CMD_NAME_CODE_PAGE_864_ARABIC = "CODE_PAGE_864_ARABIC";
    public static final String CMD_NAME_CODE_PAGE_866_CYRILLIC2 = "CODE_PAGE_866_CYRILLIC2";
    public static final String CMD_NAME_CODE_PAGE_928_GREEK = "CODE_PAGE_928_GREEK";
    public static final String CMD_NAME_CODE_PAGE_1255_HEBREW_NEW_CODE = "CODE_PAGE_1255_HEBREW_NEW_CODE";
    public static final String CMD_NAME_CODE_PAGE_1253_GREEK = "CODE_PAGE_1253_GREEK";
    public static final String CMD_NAME_CODE_PAGE_1254_TURKISH = "CODE_PAGE_1254_TURKISH";
    public static final String CMD_NAME_CODE_PAGE_1256_ARB = "CODE_PAGE_1256_ARB";
    public static final String CMD_NAME_CODE_PAGE_1258_VIETNAM = "CODE_PAGE_1258_VIETNAM";

    public static final String CMD_NAME_CODE_PAGE_THAI11 = "CODE_PAGE_THAI11";
    public static final String CMD_NAME_CODE_PAGE_THAI14 = "CODE_PAGE_THAI14";
    public static final String CMD_NAME_CODE_PAGE_THAI16 = "CODE_PAGE_THAI16";
    public static final String CMD_NAME_CODE_PAGE_THAI18 = "CODE_PAGE_THAI18";
    public static final String CMD_NAME_CODE_PAGE_THAI42 = "CODE_PAGE_THAI42";

    public static final String CMD_NAME_CODE_PAGE_858_EURO = "CODE_PAGE_858_EURO";
    public static final String CMD_NAME_CODE_PAGE_857_TURKISH = "CODE_PAGE_857_TURKISH";
    public static final String CMD_NAME_CODE_PAGE_1257_BALTIC = "CODE_PAGE_1257_BALTIC";

    public static final String CMD_NAME_SINGLE_BYTE_FONT = "SINGLE_BYTE_FONT";
    public static final String CMD_NAME_DOUBLE_BYTE_FONT = "DOUBLE_BYTE_FONT";

    public static final String CMD_NAME_CANCEL = "CANCEL";
    public static final String CMD_NAME_LINE_FEED = "LINE_FEED";
    public static final String CMD_NAME_FORM_FEED = "FORM_FEED";
    public static final String CMD_NAME_CARRIAGE_RETURN = "CARRIAGE_RETURN";
    public static final String CMD_NAME_HORIZONTAL_TAB = "HORIZONTAL_TAB";

    public static final String CMD_NAME_PRINT_AND_FEED = "PRINT_AND_FEED";
    public static final String CMD_NAME_PRINT_AND_FEED_N = "PRINT_AND_FEED_N";

    public static final String CMD_NAME_SET_LINE_SPACING = "SET_LINE_SPACING";
    public static final String CMD_NAME_SET_LINE_SPACING_DEFAULT = "SET_LINE_SPACING_DEFAULT";
    public static final String CMD_NAME_SET_RIGHT_SIDE_CH_SPACING = "SET_RIGHT_SIDE_CH_SPACING";

    public static final String CMD_NAME_SELECT_FONT_A = "SELECT_FONT_A";
    public static final String CMD_NAME_SELECT_FONT_B = "SELECT_FONT_B";
    public static final String CMD_NAME_SELECT_FONT_C = "SELECT_FONT_C";
    public static final String CMD_NAME_EMPHASIZED_ON = "EMPHASIZED_ON";
    public static final String CMD_NAME_EMPHASIZED_OFF = "EMPHASIZED_OFF";
    public static final String CMD_NAME_DOUBLE_STRIKE_ON = "DOUBLE_STRIKE_ON";
    public static final String CMD_NAME_DOUBLE_STRIKE_OFF = "DOUBLE_STRIKE_OFF";
    public static final String CMD_NAME_UPSIDE_DOWN_ON = "UPSIDE_DOWN_ON";
    public static final String CMD_NAME_UPSIDE_DOWN_OFF = "UPSIDE_DOWN_OFF";
    public static final String CMD_NAME_REVERSE_ON = "REVERSE_ON";
    public static final String CMD_NAME_REVERSE_OFF = "REVERSE_OFF";
    public static final String CMD_NAME_UNDERLINE_1DOT_THICK = "UNDERLINE_1DOT_THICK";
    public static final String CMD_NAME_UNDERLINE_2DOT_THICK = "UNDERLINE_2DOT_THICK";
    public static final String CMD_NAME_UNDERLINE_OFF = "UNDERLINE_OFF";
    /**
     * buildCharSize replaces the last byte of this field's array, in a copy, with its size
     * argument. The model class's array must hold at least one byte, because an empty array would
     * make that index negative.
     */
    public static final String CMD_NAME_CHARACTER_SIZE = "CHARACTER_SIZE";

    public static final String CMD_NAME_AUTOMATIC_CALIBRATION = "AUTOMATIC_CALIBRATION";
    public static final String CMD_NAME_ADJUSTMENT_STARTING_POSITION = "ADJUSTMENT_STARTING_POSITION";
    public static final String CMD_NAME_ADJUSTMENT_CUTTING_POSITION = "ADJUSTMENT_CUTTING_POSITION";
    public static final String CMD_NAME_STANDARD_MODE = "STANDARD_MODE";
    public static final String CMD_NAME_PAGE_MODE = "PAGE_MODE";
    public static final String CMD_NAME_RECEIPT_MODE = "RECEIPT_MODE";
    public static final String CMD_NAME_LABEL_MODE = "LABEL_MODE";
    public static final String CMD_NAME_BLACK_MARK_PAPER_FORMAT = "BLACK_MARK_PAPER_FORMAT";

    public static final String CMD_NAME_PRINT_BOX = "PRINT_BOX";
    public static final String CMD_NAME_PRINT_LINE = "PRINT_LINE";
    public static final String CMD_NAME_PRINT_IN_PAGE_MODE = "PRINT_IN_PAGE_MODE";

    public static final String CMD_NAME_MEMORY_SWITCH_SETTING_FUNCTION1 = "MEMORY_SWITCH_SETTING_FUNCTION1";
    public static final String CMD_NAME_BS_MEMORY_SWITCH_SETTING_FUNCTION1 = "BS_MEMORY_SWITCH_SETTING_FUNCTION1";
    public static final String CMD_NAME_MEMORY_SWITCH_SETTING_FUNCTION2 = "MEMORY_SWITCH_SETTING_FUNCTION2";
    public static final String CMD_NAME_BS_MEMORY_SWITCH_SETTING_FUNCTION2 = "BS_MEMORY_SWITCH_SETTING_FUNCTION2";
    public static final String CMD_NAME_MEMORY_SWITCH_SETTING_FUNCTION3 = "MEMORY_SWITCH_SETTING_FUNCTION3";
    public static final String CMD_NAME_BS_MEMORY_SWITCH_SETTING_FUNCTION3 = "BS_MEMORY_SWITCH_SETTING_FUNCTION3";
    public static final String CMD_NAME_MEMORY_SWITCH_SETTING_FUNCTION4 = "MEMORY_SWITCH_SETTING_FUNCTION4";
    public static final String CMD_NAME_BS_MEMORY_SWITCH_SETTING_FUNCTION4_2 = "BS_MEMORY_SWITCH_SETTING_FUNCTION4_2";
    public static final String CMD_NAME_BS_MEMORY_SWITCH_SETTING_FUNCTION4_8 = "BS_MEMORY_SWITCH_SETTING_FUNCTION4_8";

    public static final String CMD_NAME_SELF_TEST = "SELF_TEST";
    public static final String CMD_NAME_REAL_TIME_OFF_LINE_STATUS = "REAL_TIME_OFF_LINE_STATUS";
    public static final String CMD_NAME_REAL_TIME_PAPER_ROLL_SENSOR_STATUS = "REAL_TIME_PAPER_ROLL_SENSOR_STATUS";
    public static final String CMD_NAME_DRAWER_CONNECTOR_STATUS = "DRAWER_CONNECTOR_STATUS";
    public static final String CMD_NAME_REAL_TIME_TPH_POWER_STATUS = "REAL_TIME_TPH_POWER_STATUS";
    public static final String CMD_NAME_REAL_TIME_RECEIVE_BUFFER_DATA_SIZE = "REAL_TIME_RECEIVE_BUFFER_DATA_SIZE";

    public static final String CMD_NAME_DRAWER_CONNECTOR_PIN2 = "DRAWER_CONNECTOR_PIN2";
    public static final String CMD_NAME_DRAWER_CONNECTOR_PIN5 = "DRAWER_CONNECTOR_PIN5";
    public static final String CMD_NAME_DRAWER_CONNECTOR_PIN2_REALTIME = "DRAWER_CONNECTOR_PIN2_REALTIME";
    public static final String CMD_NAME_DRAWER_CONNECTOR_PIN5_REALTIME = "DRAWER_CONNECTOR_PIN5_REALTIME";

    public static final String CMD_NAME_ENABLE_ASB = "ENABLE_ASB";
    public static final String CMD_NAME_DISABLE_ASB = "DISABLE_ASB";

    public static final String CMD_NAME_ENABLE_POWER_SAVING_TIME = "ENABLE_POWER_SAVING_TIME";
    public static final String CMD_NAME_DISABLE_POWER_SAVING_TIME = "DISABLE_POWER_SAVING_TIME";
    public static final String CMD_NAME_GET_POWER_SAVING_TIME_STATUS = "GET_POWER_SAVING_TIME_STATUS";
    public static final String CMD_NAME_ENABLE_PRINTER = "ENABLE_PRINTER";
    public static final String CMD_NAME_DISABLE_PRINTER = "DISABLE_PRINTER";

    public static final String CMD_NAME_PDF417_STORE_PARAMETER = "PDF417_STORE_PARAMETER";
    public static final String CMD_NAME_PDF417_STORE = "PDF417_STORE";
    public static final String CMD_NAME_PDF417_PRINT = "PDF417_PRINT";
    public static final String CMD_NAME_PDF417_HEIGHT = "PDF417_HEIGHT";
    public static final String CMD_NAME_PDF417_WIDTH = "PDF417_WIDTH";
    public static final String CMD_NAME_PDF417_ROW_NUMBER_AUTO = "PDF417_ROW_NUMBER_AUTO";
    public static final String CMD_NAME_PDF417_COLUMN_NUMBER_AUTO = "PDF417_COLUMN_NUMBER_AUTO";

    public static final String CMD_NAME_QR_CODE_STORE_PARAMETER = "QR_CODE_STORE_PARAMETER";
    public static final String CMD_NAME_QR_CODE_STORE = "QR_CODE_STORE";
    public static final String CMD_NAME_QR_CODE_SIZE = "QR_CODE_SIZE";
    public static final String CMD_NAME_QR_CODE_VERSION = "QR_CODE_VERSION";
    public static final String CMD_NAME_QR_CODE_ERROR_CORRECTION_LEVEL = "QR_CODE_ERROR_CORRECTION_LEVEL";
    public static final String CMD_NAME_QR_CODE_MODEL1 = "QR_CODE_MODEL1";
    public static final String CMD_NAME_QR_CODE_MODEL2 = "QR_CODE_MODEL2";
    public static final String CMD_NAME_QR_CODE_PRINT = "QR_CODE_PRINT";

    public static final String CMD_NAME_BPP_100_FIRMWARE_DOWNLOAD_OLD = "BPP_100_FIRMWARE_DOWNLOAD_OLD";
    public static final String CMD_NAME_BPP_100_FIRMWARE_DOWNLOAD_NEW = "BPP_100_FIRMWARE_DOWNLOAD_NEW";

    public static final String CMD_NAME_INTERNATIONAL_CHARACTER_SET = "INTERNATIONAL_CHARACTER_SET";

    public static final String CMD_NAME_ABSOLUTE_POSITION = "ABSOLUTE_POSITION";
    public static final String CMD_NAME_ABSOLUTE_VERTICAL_POSITION = "ABSOLUTE_VERTICAL_POSITION";
    public static final String CMD_NAME_RELATIVE_PRINT_POSITION = "RELATIVE_PRINT_POSITION";
    public static final String CMD_NAME_PRINT_MODE = "PRINT_MODE";
    public static final String CMD_NAME_PRINT_AREA = "PRINT_AREA";

    /**
     * buildAlignment maps its argument 0, 1 and 2 onto these three names, and sends any other
     * value to the left entry.
     */
    public static final String CMD_NAME_ALIGNMENT_LEFT = "ALIGNMENT_LEFT";
    public static final String CMD_NAME_ALIGNMENT_CENTER = "ALIGNMENT_CENTER";
    public static final String CMD_NAME_ALIGNMENT_RIGHT = "ALIGNMENT_RIGHT";

    public static final int CMD_SIZE_ALIGNMENT = 3;

    public static final String CMD_NAME_PRINT_COLOR_BLACK = "PRINT_COLOR_BLACK";
    public static final String CMD_NAME_PRINT_COLOR_RED = "PRINT_COLOR_RED";

    public static final String CMD_NAME_PRINT_DIRECION_LEFT_TO_RIGHT = "PRINT_DIRECION_LEFT_TO_RIGHT";
    public static final String CMD_NAME_PRINT_DIRECION_RIGHT_TO_LEFT = "PRINT_DIRECION_RIGHT_TO_LEFT";
    public static final String CMD_NAME_PRINT_DIRECION_BOTTOM_TO_TOP = "PRINT_DIRECION_BOTTOM_TO_TOP";
    public static final String CMD_NAME_PRINT_DIRECION_TOP_TO_BOTTOM = "PRINT_DIRECION_TOP_TO_BOTTOM";

    public static final String CMD_NAME_HRI_CHARACTERS_ABOVE_BAR_CODE = "HRI_CHARACTERS_ABOVE_BAR_CODE";
    public static final String CMD_NAME_HRI_CHARACTERS_BELOW_BAR_CODE = "HRI_CHARACTERS_BELOW_BAR_CODE";
    public static final String CMD_NAME_HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE = "HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE";
    public static final String CMD_NAME_HRI_CHARACTERS_NOT_PRINTED = "HRI_CHARACTERS_NOT_PRINTED";
    public static final String CMD_NAME_BAR_CODE_WIDTH = "BAR_CODE_WIDTH";
    public static final String CMD_NAME_BAR_CODE_HEIGHT = "BAR_CODE_HEIGHT";
    public static final String CMD_NAME_BAR_CODE_UPC_A = "BAR_CODE_UPC_A";
    public static final String CMD_NAME_BAR_CODE_UPC_E = "BAR_CODE_UPC_E";
    public static final String CMD_NAME_BAR_CODE_EAN13 = "BAR_CODE_EAN13";
    public static final String CMD_NAME_BAR_CODE_EAN8 = "BAR_CODE_EAN8";
    public static final String CMD_NAME_BAR_CODE_CODE39 = "BAR_CODE_CODE39";
    public static final String CMD_NAME_BAR_CODE_ITF = "BAR_CODE_ITF";
    public static final String CMD_NAME_BAR_CODE_CODABAR = "BAR_CODE_CODABAR";
    public static final String CMD_NAME_BAR_CODE_CODE93 = "BAR_CODE_CODE93";
    public static final String CMD_NAME_BAR_CODE_CODE128 = "BAR_CODE_CODE128";

    public static final String CMD_NAME_FS_DEFINE_NV_IMAGE = "FS_DEFINE_NV_IMAGE";
    public static final String CMD_NAME_NV_IMAGE_ALL_REMOVAL = "NV_IMAGE_ALL_REMOVAL";
    public static final String CMD_NAME_NV_IMAGE_REMOVAL = "NV_IMAGE_REMOVAL";
    public static final String CMD_NAME_FS_PRINT_NV_IMAGE_NORMAL = "FS_PRINT_NV_IMAGE_NORMAL";
    public static final String CMD_NAME_FS_PRINT_NV_IMAGE_DOUBLE_WIDTH = "FS_PRINT_NV_IMAGE_DOUBLE_WIDTH";
    public static final String CMD_NAME_FS_PRINT_NV_IMAGE_DOUBLE_HEIGHT = "FS_PRINT_NV_IMAGE_DOUBLE_HEIGHT";
    public static final String CMD_NAME_FS_PRINT_NV_IMAGE_QUADRUPLE = "FS_PRINT_NV_IMAGE_QUADRUPLE";

    public static final String CMD_NAME_NV_IMAGE_DEFINITION = "NV_IMAGE_DEFINITION";
    public static final String CMD_NAME_NV_IMAGE_PRINT = "NV_IMAGE_PRINT";
    public static final String CMD_NAME_NV_IMAGE_PRINT_FOOTER = "NV_IMAGE_PRINT_FOOTER";
    public static final String CMD_NAME_NV_IMAGE_KEY_CODE_LIST = "NV_IMAGE_KEY_CODE_LIST";
    public static final String CMD_NAME_NV_IMAGE_REMAINING_CAPACITY = "NV_IMAGE_REMAINING_CAPACITY";
    public static final String CMD_NAME_NV_IMAGE_DEFINITION_FUNCTION = "NV_IMAGE_DEFINITION_FUNCTION";

    public static final String CMD_NAME_SELECT_BIT_IMAGE_MODE = "SELECT_BIT_IMAGE_MODE";
    public static final String CMD_NAME_SELECT_BIT_IMAGE_MODE_8DOT_SINGLE_DENSITY = "SELECT_BIT_IMAGE_MODE_8DOT_SINGLE_DENSITY";
    public static final String CMD_NAME_SELECT_BIT_IMAGE_MODE_24DOT_SINGLE_DENSITY = "SELECT_BIT_IMAGE_MODE_24DOT_SINGLE_DENSITY";
    public static final String CMD_NAME_SELECT_BIT_IMAGE_MODE_8DOT_DOUBLE_DENSITY = "SELECT_BIT_IMAGE_MODE_8DOT_DOUBLE_DENSITY";
    public static final String CMD_NAME_SELECT_BIT_IMAGE_MODE_24DOT_DOUBLE_DENSITY = "SELECT_BIT_IMAGE_MODE_24DOT_DOUBLE_DENSITY";
    public static final String CMD_NAME_RASTER_BIT_IMAGE_NORMAL = "RASTER_BIT_IMAGE_NORMAL";
    public static final String CMD_NAME_RASTER_BIT_IMAGE_DOUBLE_WIDTH = "RASTER_BIT_IMAGE_DOUBLE_WIDTH";
    public static final String CMD_NAME_RASTER_BIT_IMAGE_DOUBLE_HEIGHT = "RASTER_BIT_IMAGE_DOUBLE_HEIGHT";
    public static final String CMD_NAME_RASTER_BIT_IMAGE_QUADRUPLE = "RASTER_BIT_IMAGE_QUADRUPLE";

    public static final String CMD_NAME_SET_HORIZONTAL_TAB = "SET_HORIZONTAL_TAB";
    public static final String CMD_NAME_SET_LEFT_MARGIN = "SET_LEFT_MARGIN";

    public static final byte DRAWER_PIN3_HIGH = 0x01;

    /**
     * buildCutPaper(model, feed) appends one feed byte after the PARTIAL_CUT bytes. The NO_FEED
     * variant is returned exactly as stored.
     */
    public static final String CMD_NAME_PARTIAL_CUT = "PARTIAL_CUT";
    public static final String CMD_NAME_PARTIAL_CUT_NO_FEED = "PARTIAL_CUT_NO_FEED";

    public static final byte NV_IMAGE_DEFINITION_COLORS_NUMBER = 0x01;
    public static final byte NV_IMAGE_DEFINITION_COLOR1 = 0x31;
    public static final byte NV_IMAGE_KEY_CODE_LIST_ACK = 0x06;

    /**
     * The CMD_SIZE_ values are plain ints kept beside the command names. build never reads them,
     * and they are not field names for the reflective lookup.
     */
    public static final int CMD_SIZE_DRAWER_CONNECTOR_PIN_REALTIME = 4;
    public static final int CMD_SIZE_DRAWER_CONNECTOR_PIN = 5;
    public static final int CMD_SIZE_QR_CODE_MODEL = 9;
    public static final int CMD_SIZE_BAR_CODE_HEIGHT = 2;
    public static final int CMD_SIZE_BAR_CODE_WIDTH = 2;

    public static final int CMD_SIZE_HRI_CHARACTERS_POSITION = 3;
    public static final int CMD_SIZE_BAR_CODE_PRINT = 3;

    /**
     * A one-byte array held here rather than looked up per model.
     */
    public static final byte[] CMD_ACK = new byte[]{(byte) 0x06};

    /**
     * Scans the series names in array order and returns the first one that occurs anywhere inside
     * model. If the list held a name that is also a substring of a later name, a model containing
     * both would always match the earlier one, so the array order decides the result. A null model
     * throws from contains, which is why build and isSupported replace null before calling.
     */
    public static String findModelSeries(String model) {
        // Returned when no series name matches, which steers the reflective lookup toward a class
        // named Unknown.
        String modelSeries = "Unknown";
        int modelSeriesSize = PrinterConstants.PRINTER_MODEL_SERIES.length;
        for (int i = 0; i < modelSeriesSize; i++) {
            // This is a case-sensitive substring test, not an equality test. A model string with
            // extra prefix or suffix text still matches its series.
            if (model.contains(PrinterConstants.PRINTER_MODEL_SERIES[i])) {
                modelSeries = PrinterConstants.PRINTER_MODEL_SERIES[i];
                // Stops at the first hit, so later entries that also match are ignored.
                break;
            }
        }
        return modelSeries;
    }

    /**
     * Resolves a command by reflection in three stages: the series class, the declared field, and
     * the field's value. Each stage prints its exception and returns null on failure, so a null
     * result does not say which stage failed. The value returned is the array object stored in the
     * model class's static field, not a copy. A caller that writes into it changes what later
     * calls return, which is why buildCharSize clones before editing.
     */
    public static byte[] build(String model, String fieldName) {
        // A null model becomes "Unknown" so that findModelSeries, which calls contains on it, does
        // not throw.
        if (model == null) model = "Unknown";
        String modelSeries = findModelSeries(model);
        Class c;
        try {
            // The binary class name is the package prefix, a dot, and the series string, so the
            // series text must equal the simple class name exactly.
            c = Class.forName(MODEL_PACKAGE + "." + modelSeries);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        Field f;
        try {
            // getDeclaredField sees only fields declared in the series class itself. A command
            // field inherited from a superclass is not found, and the method returns null.
            f = c.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        }

        try {
            // For a static field the object passed to get is ignored, so passing the name string
            // works only because the command fields are static. A field of any type other than
            // byte[] makes the cast throw ClassCastException, which is not caught here.
            return (byte[]) f.get(fieldName);
        } catch (IllegalAccessException e) {
            // Reached when reflection refuses access, for example on a private field, since
            // accessibility is never overridden.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The single line-feed command for the model's series, or null if that series class does not
     * declare LINE_FEED.
     */
    public static byte[] buildLineFeed(String model) {
        return build(model, CMD_NAME_LINE_FEED);
    }

    /**
     * Builds count line feeds back to back and returns null when the base command cannot be
     * resolved. A count of 0 gives an empty array, and a negative count makes ByteBuffer.allocate
     * throw IllegalArgumentException.
     */
    public static byte[] buildLineFeed(String model, int count) {
        byte[] cmd = buildLineFeed(model);
        if (cmd == null) return null;

        // Sizing the buffer as count bytes relies on the stored line-feed command being exactly
        // one byte long. With count 3 and a one-byte command, the result is three identical bytes.
        ByteBuffer bb = ByteBuffer.allocate(count);
        for (int i = 0; i < count; i++) {
            bb.put(cmd);
        }
        // array() returns the whole backing array, which here has been filled completely by the
        // loop.
        return bb.array();
    }

    /**
     * Chooses the alignment command by number: 0 is left, 1 is center and 2 is right. Any other
     * value, including negatives, also gives left, so the method never rejects its input.
     */
    public static byte[] buildAlignment(String model, int align) {
        switch (align) {
            case 0:
                return build(model, CMD_NAME_ALIGNMENT_LEFT);
            case 1:
                return build(model, CMD_NAME_ALIGNMENT_CENTER);
            case 2:
                return build(model, CMD_NAME_ALIGNMENT_RIGHT);
            default:
                return build(model, CMD_NAME_ALIGNMENT_LEFT);
        }
    }

    /**
     * Only the exact value 16 selects the emphasized-on command. Every other value gives the off
     * command, including a combined value such as 48 that has the 16 bit set.
     */
    public static byte[] buildTextEmphasized(String model, int emphasized) {
        if (emphasized == 16) {
            return build(model, CMD_NAME_EMPHASIZED_ON);
        } else {
            return build(model, CMD_NAME_EMPHASIZED_OFF);
        }
    }

    /**
     * Only exactly 32 turns reverse printing on. For example, 33 or 0 both produce the off
     * command.
     */
    public static byte[] buildTextReverseOnOff(String model, int reverse) {
        if (reverse == 32) {
            return build(model, CMD_NAME_REVERSE_ON);
        } else {
            return build(model, CMD_NAME_REVERSE_OFF);
        }
    }

    /**
     * 4 selects a one-dot underline and 8 a two-dot underline. Every other value, including 12 (4
     * and 8 together), turns underline off.
     */
    public static byte[] buildTextUnderline(String model, int underline) {
        switch (underline) {
            case 4:
                return build(model, CMD_NAME_UNDERLINE_1DOT_THICK);
            case 8:
                return build(model, CMD_NAME_UNDERLINE_2DOT_THICK);
            default:
                return build(model, CMD_NAME_UNDERLINE_OFF);
        }
    }

    /**
     * Returns null unchanged when the model has no CHARACTER_SIZE field. Otherwise it returns a
     * fresh array that differs from the stored one only in its final byte.
     */
    public static byte[] buildCharSize(String model, int size) {
        byte[] cmd = build(model, CMD_NAME_CHARACTER_SIZE);
        if (cmd != null) {
            // The last byte of the stored command is taken as the size operand and is overwritten
            // in a copy of the array that build returned. The cast keeps only the low 8 bits, so for
            // example 0x111 is sent as 0x11.
            cmd = cmd.clone();
            cmd[cmd.length - 1] = (byte) size;
        }
        return cmd;
    }

    /**
     * Maps 0, 1 and 2 to fonts A, B and C, and sends every other value to font A.
     */
    public static byte[] buildCharFont(String model, int font) {
        switch (font) {
            case 0:
                return build(model, CMD_NAME_SELECT_FONT_A);
            case 1:
                return build(model, CMD_NAME_SELECT_FONT_B);
            case 2:
                return build(model, CMD_NAME_SELECT_FONT_C);
            default:
                return build(model, CMD_NAME_SELECT_FONT_A);
        }
    }

    /**
     * Cuts without an added feed operand by returning the stored PARTIAL_CUT_NO_FEED bytes as they
     * are.
     */
    public static byte[] buildCutPaper(String model) {
        return build(model, CMD_NAME_PARTIAL_CUT_NO_FEED);
    }

    /**
     * Appends a one-byte feed operand to the stored PARTIAL_CUT command, so the result is one byte
     * longer than the model's field.
     */
    public static byte[] buildCutPaper(String model, int feed) {
        // Values outside 0 to 255 are reset to 0 rather than truncated. For example, 300 sends 0,
        // while 200 is kept and stored as the byte 0xC8, whose signed value is -56.
        if (feed < 0 || feed > 255 ) feed = 0;

        byte[] cmd = build(model, CMD_NAME_PARTIAL_CUT);
        // The null check comes before allocation because the buffer size depends on the command
        // length.
        if (cmd == null) return null;

        // The capacity is exactly the command plus one operand byte, so the two puts fill it and
        // array() returns no unused tail.
        ByteBuffer bb = ByteBuffer.allocate(cmd.length + 1);
        bb.put(cmd);
        bb.put((byte) feed);

        return bb.array();
    }

    /**
     * Reports whether a series class exists for the model. It does not check that any command
     * field is declared, so build can still return null for a model reported as supported. A model
     * that matches no series is supported only if a class named Unknown exists in the model
     * package.
     */
    public static boolean isSupported(String model) {
        if (model == null) model = "Unknown";
        String modelSeries = findModelSeries(model);

        try {
            // Loading the class by name also initializes it, so its static command arrays are set
            // up on first use.
            Class.forName(MODEL_PACKAGE + "." + modelSeries);

            return true;
        } catch (ClassNotFoundException e) {
            // The stack trace is printed even though a missing class is an expected answer here,
            // so each unsupported model writes a trace.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Selects the ENABLE_ASB or DISABLE_ASB field for the model and returns it unchanged, or null
     * if that field is missing.
     */
    public static byte[] buildASB(String model, boolean enable) {
        if (enable) {
           return build(model, CMD_NAME_ENABLE_ASB);
        } else {
            return build(model, CMD_NAME_DISABLE_ASB);
        }
    }
}
