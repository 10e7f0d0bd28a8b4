package com.pelribex.printer;

public final class PropertyManager {

	/*
	 * Returns the density value decoded from bytes 1 and 2 of the given
	 * 8-byte buffer, or 1 by default
	 */
	public static int getDensity(byte[] macStringAddress) {
		// Bytes 1 and 2 are ASCII digits. "00" gives 0, "01" gives 1, "10" gives 2. Anything else,
		// or a buffer that is not 8 bytes, gives 1.
		int density = 1; // default;

		if ((macStringAddress != null) && (macStringAddress.length == 8)) {
			if ((macStringAddress[1] == 0x30) && (macStringAddress[2] == 0x30))
				density = 0;
			else if ((macStringAddress[1] == 0x30)
					&& (macStringAddress[2] == 0x31))
				density = 1;
			else if ((macStringAddress[1] == 0x31)
					&& (macStringAddress[2] == 0x30))
				density = 2;
		}

		return density;
	}

	/*
	 * Returns the memory switch bytes for the given code, density and speed.
	 * Every byte after the code is an ASCII '0' or '1'.
	 */
	public static byte[] getMemorySwitch(int memSwitchCode, int density, int speed) {
		// Byte 0 holds the code and bytes 1 to 8 are ASCII '0' or '1'. Any code other than 1
		// returns all '0' with byte 0 = 0.
		byte[] memSwitch = { 0x00, 0x30, 0x30, 0x30, 0x30,  0x30, 0x30, 0x30, 0x30 };

		if (memSwitchCode == 1) {
			memSwitch[0] = (byte) memSwitchCode;
		}
		else {
			return memSwitch;
		}

		// Density 0 sets byte 7 and density 1 sets byte 8. Speed 2 sets byte 2 and speed 1 sets
		// byte 3. For example, code 1, density 0, speed 2 gives 01 31 30 30 30 30 31 30.
		switch (density) {
			case 0:
					memSwitch[7] = 0x31;
					break;

			case 1:
					memSwitch[8] = 0x31;
					break;

			case 2:
					break;
		}

		switch (speed) {
			case 2:
					memSwitch[2] = 0x31;
				break;

			case 1:
					memSwitch[3] = 0x31;
					break;

			case 0:
					break;
		}

		return memSwitch;
	}

	/*
	 * Returns the speed value decoded from bytes 6 and 7 of the given
	 * 8-byte buffer, or 2 by default
	 */
	public static int getSpeed(byte[] macStringAddress) {

		// Bytes 6 and 7 are read here: "00" gives 2, "01" gives 1, "10" gives 0. Anything else
		// gives 2.
		int speed = 2; // default;

		if ((macStringAddress != null) && (macStringAddress.length == 8)) {
			if ((macStringAddress[6] == 0x30) && (macStringAddress[7] == 0x30))
				speed = 2;
			else if ((macStringAddress[6] == 0x30)
					&& (macStringAddress[7] == 0x31))
				speed = 1;
			else if ((macStringAddress[6] == 0x31)
					&& (macStringAddress[7] == 0x30))
				speed = 0;
		}

		return speed;
	}

}
