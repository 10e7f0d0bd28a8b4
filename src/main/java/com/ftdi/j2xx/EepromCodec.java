/*
 * Reads and writes a device's configuration memory one 16-bit word at a time through control
 * requests on the device's connection, and converts EEPROM settings to and from word images.
 * readWord and writeWord are the only paths to the device, and both refuse addresses of 1024 and
 * above. detectChipType sets chipType, wordCount and detected, and subclasses use wordCount to
 * size their word arrays. The flag, power-word and string helpers translate FT_EEPROM fields into
 * words and back, and writeWithChecksum stores a whole image followed by its checksum. Subclasses
 * override readBytes, writeBytes, getEepromSize, encodeEeprom and decodeEeprom; the versions here
 * return null, 0 or 1 without touching the device.
 */
package com.ftdi.j2xx;

public class EepromCodec {
    public FT_Device device;
    public short chipType;
    /**
     * Number of words in the image, set by detectChipType or a subclass constructor, and used to
     * size the arrays that subclasses read into.
     */
    public int wordCount;
    /**
     * True only after the all-ones probe in detectChipType got its test write through; a directly
     * matched marker word sets it false.
     */
    public boolean detected;
    public static final int FLAG_PULL_DOWN = 4;
    public static final int FLAG_SER_NUM = 8;
    public static final int FLAG_SELF_POWERED = 64;
    public static final int FLAG_HIGH_BIT = 128;
    public static final int FLAG_REMOTE_WAKEUP = 32;
    public static final short EEPROM_WORD_LIMIT = 1024;

    /**
     * Marker values detectChipType compares the info word against; NO_DEVICE marks a failed probe
     * write.
     */
    public static final class ChipType {
        public static final short NO_DEVICE = (short) 255;
        public static final short TYPE_R = (short) 82;
        public static final short TYPE_V = (short) 86;
        public static final short VALUE_ONE = (short) 1;
        public static final short TYPE_LOWER_F = (short) 102;
        public static final short TYPE_F = (short) 70;
    }

    public EepromCodec(FT_Device device) {
        this.device = device;
    }

    /**
     * Sends control request 146 with no data; detectChipType calls it at the end of each completed
     * probe.
     */
    public int resetChip() {
        return this.device.getConnection().controlTransfer(64, 146, 0, 0, null, 0, 0);
    }

    public byte[] readBytes(int length) {
        return null;
    }

    public int writeBytes(byte[] data) {
        return 0;
    }

    public int getEepromSize() {
        return 0;
    }

    public short encodeEeprom(FT_EEPROM eeprom) {
        return (short) 1;
    }

    /**
     * Bit 4 comes from PullDownEnable and bit 8 from SerNumEnable; the final mask clears bit 8
     * when serial numbers are off, so the result is 0, 4, 8 or 12.
     */
    public int buildFlags(Object eeprom) {
        FT_EEPROM eeprom2 = (FT_EEPROM) eeprom;
        int flags = 0;
        if (eeprom2.PullDownEnable) {
            flags = 0 | 4;
        }
        if (eeprom2.SerNumEnable) {
            return flags | 8;
        }
        return flags & -9;
    }

    /**
     * MaxPower halved goes into the high byte and the option bits into the low byte, and bit 128
     * is always set. Example: MaxPower 90, self powered, no wakeup gives (45 << 8) | 128 | 64 =
     * 0x2DC0. An odd MaxPower loses one unit to integer division.
     */
    public int buildPowerWord(Object eeprom) {
        FT_EEPROM eeprom2 = (FT_EEPROM) eeprom;
        int base = 0;
        if (eeprom2.RemoteWakeup) {
            base = 0 | 32;
        }
        base |= 128;
        if (eeprom2.SelfPowered) {
            base |= 64;
        }
        return (eeprom2.MaxPower / 2) << 8 | base;
    }

    /**
     * Reverse of buildFlags: bits 4 and 8 of the word set PullDownEnable and SerNumEnable, and all
     * other bits are ignored.
     */
    public void applyFlags(Object eeprom, int rawFlags) {
        FT_EEPROM eeprom2 = (FT_EEPROM) eeprom;
        if ((rawFlags & 4) > 0) {
            eeprom2.PullDownEnable = true;
        } else {
            eeprom2.PullDownEnable = false;
        }
        if ((rawFlags & 8) > 0) {
            eeprom2.SerNumEnable = true;
        } else {
            eeprom2.SerNumEnable = false;
        }
    }

    public FT_EEPROM decodeEeprom() {
        return null;
    }

    /**
     * Zeroes buffer[start] up to but not including buffer[end]; does nothing when end <= start.
     */
    public void clearRange(int start, int end, int[] buffer) {
        for (int i = start; i < end; i++) {
            buffer[i] = 0;
        }
    }

    /**
     * Reverse of buildPowerWord: MaxPower is the high byte doubled, so 0x2DC0 gives 90.
     * SelfPowered needs both bit 64 and bit 128 in the low byte, and RemoteWakeup needs bit 32.
     */
    public void decodePowerFlags(FT_EEPROM eeprom, int word) {
        int mask = 255;
        eeprom.MaxPower = (short) (((word >> 8) & mask) * 2);
        if ((((byte) (word & 255)) & FLAG_SELF_POWERED) == FLAG_SELF_POWERED && (((byte) (word & 255)) & FLAG_HIGH_BIT) == FLAG_HIGH_BIT) {
            eeprom.SelfPowered = true;
        } else {
            eeprom.SelfPowered = false;
        }
        if ((((byte) (word & 255)) & FLAG_REMOTE_WAKEUP) == FLAG_REMOTE_WAKEUP) {
            eeprom.RemoteWakeup = true;
        } else {
            eeprom.RemoteWakeup = false;
        }
    }

    /**
     * Writes words 0 to wordLimit - 1 in order, then the checksum into word wordLimit. The
     * checksum starts at 0xAAAA, and for each word it is XORed with that word and rotated left one
     * bit within 16 bits. Example: a first word of 0 leaves 0xAAAA, which rotates to 0x5555.
     */
    public boolean writeWithChecksum(int[] buffer, int wordLimit) {
        int checksum = 0xAAAA;
        for (int i = 0; i < wordLimit; i++) {
            writeWord((short) i, (short) buffer[i]);
            int mixed = (checksum ^ buffer[i]) & 0xffff;
            // rotate the 16-bit value left by one
            checksum = ((short) (mixed >> 15 & 0xffff) | (short) (mixed << 1 & 0xffff)) & 0xffff;
        }
        writeWord((short) wordLimit, (short) checksum);
        return true;
    }

    /**
     * Sends request 145 with the word as the value field and the address as the index. It returns
     * false without sending anything for addresses of 1024 and above, and true only when the
     * transfer returns 0.
     */
    public boolean writeWord(short address, short value) {
        return address < (short) 1024 && this.device.getConnection().controlTransfer(64, 145, 65535 & value, 65535 & address, null, 0, 0) == 0;
    }

    /**
     * Reads two bytes with request 144 and combines them with byte 0 as the low byte, giving 0 to
     * 65535; addresses of 1024 and above return -1 without a transfer.
     */
    public int readWord(short address) {
        byte[] data = new byte[2];
        if (address >= (short) 1024) {
            return -1;
        }
        this.device.getConnection().controlTransfer(-64, 144, 0, address, data, 2, 0);
        return (((data[1] & 255) << 8) | (data[0] & 255));
    }

    /**
     * Reads the word at infoWord and maps a known marker to a chip type, word count and return
     * value, for example 82 to TYPE_R with 1024 words.
     */
    public int detectChipType(byte infoWord) throws D2xxManager.D2xxException {
        short marker = (short) readWord((short) infoWord);
        switch (marker) {
            case (short) 70:
                this.chipType = ChipType.TYPE_F;
                this.wordCount = 64;
                this.detected = false;
                return 64;
            case (short) 82:
                this.chipType = ChipType.TYPE_R;
                this.wordCount = 1024;
                this.detected = false;
                return 1024;
            case (short) 86:
                this.chipType = ChipType.TYPE_V;
                this.wordCount = 128;
                this.detected = false;
                return 128;
            case (short) 102:
                this.chipType = ChipType.TYPE_LOWER_F;
                this.wordCount = 128;
                this.detected = false;
                return 256;
            default:
                // any marker other than all ones returns here
                if (marker != (short) 65535) {
                    return 0;
                }
                break;
        }
        // An all-ones marker leads to a probe: write 192 into word 192 and look for where it reads
        // back. The three reads follow the write before its result is checked.
        boolean write = writeWord((short) 192, (short) 192);
        readWord((short) 192);
        readWord((short) 64);
        readWord((short) 0);
        if (!write) {
            this.chipType = ChipType.NO_DEVICE;
            this.wordCount = 0;
            return 0;
        }
        this.detected = true;
        // A 192 seen at word 0 selects a 64-word TYPE_F, at word 64 a 128-word TYPE_V, and at word
        // 192 TYPE_LOWER_F. If none matches, 0 is returned and chipType is left as it was; every
        // branch calls resetChip.
        if ((readWord((short) 0) & 255) == 192) {
            resetChip();
            this.chipType = ChipType.TYPE_F;
            this.wordCount = 64;
            return 64;
        } else if ((readWord((short) 64) & 255) == 192) {
            resetChip();
            this.chipType = ChipType.TYPE_V;
            this.wordCount = 128;
            return 128;
        } else if ((readWord((short) 192) & 255) != 192) {
            resetChip();
            return 0;
        } else {
            resetChip();
            this.chipType = ChipType.TYPE_LOWER_F;
            this.wordCount = 128;
            return 256;
        }
    }

    /**
     * The low byte of the header word buffer[start] is the total byte length, so the character
     * count is that halved minus one, and each following word supplies one char. Example: a low
     * byte of 6 reads buffer[start + 1] and buffer[start + 2].
     */
    public String readString(int start, int[] buffer) {
        int length = ((buffer[start] & 255) / 2) - 1;
        String value = "";
        for (int i = start + 1; i < start + 1 + length; i++) {
            value = app.text.StringBuilders.newStringBuilder(value).append((char) buffer[i]).toString();
        }
        return value;
    }

    /**
     * Lays value out at outputIndex as a header word followed by one word per char, stores a
     * pointer word at descriptorIndex, and returns the index after the last char.
     */
    public int writeString(String value, int[] buffer, int outputIndex, int descriptorIndex, boolean includeType) {
        int bytes = value.length() * 2;
        int header = 2 + bytes;
        // The pointer word's high byte is the byte length including the 2-byte header, and its low
        // byte is the byte address outputIndex * 2. Example: "AB" at word 80 gives (6 << 8) | 160
        // = 0x06A0.
        int descriptor = outputIndex * 2;
        descriptor = (header << 8) | descriptor;
        buffer[descriptorIndex] = descriptor;
        // Adding 128 sets bit 7 of the pointer word's low byte.
        if (includeType) {
            descriptor += 128;
            buffer[descriptorIndex] = descriptor;
        }
        char[] chars = value.toCharArray();
        // The header word's low byte is the byte length and its high byte is 3; readString reads
        // the length back from this low byte.
        int setRange = header | 768;
        int nextIndex = outputIndex + 1;
        buffer[outputIndex] = setRange;
        int charCount = bytes / 2;
        int charPtr = 0;
        // An empty string skips the loop and returns outputIndex + 1, so only the header is
        // written.
        while (charPtr < charCount) {
            int oIndex = nextIndex;
            nextIndex = oIndex + 1;
            buffer[oIndex] = chars[charPtr];
            charPtr++;
            if (charPtr >= charCount) {
                return nextIndex;
            }
        }
        return nextIndex;
    }
}
