/*
 * Builds a randomized byte sequence from fixed two-byte prefixes, random values CB and CD, two
 * slices of codeData, and one of five three-byte commands chosen by a value derived from CB and
 * CD.
 */
package com.pelribex.printer;

import java.nio.ByteBuffer;
import java.util.Random;

public final class SecurityManager {

	public final static byte[] escPrefix = { 0x1b, 0x1d };
	public final static byte[] gsPrefix = { 0x1c, 0x7a };
	public static byte[] fontCommandA = { 0x1b, 0x21, 0x10 };
	public static byte[] fontCommandB = { 0x1b, 0x61, 0x02 };
	public static byte[] fontCommandC = { 0x1d, 0x21, 0x10 };
	public static byte[] cutCommand = { 0x1d, 0x56, 0x42 };
	public static byte[] stateCommand = { 0x1c, 0x71, 0x01 };

	// Placeholder for the printer security code data (30 bytes)
	public static byte[] codeData = new byte[30];

	/**
	 * Returns a value from start_range to end_range inclusive. nextInt(0x7FFF) gives 0 to 32766,
	 * which is reduced modulo the range width, e.g. a % 301 for 0..300.
	 */
	public static int randomInRange(int start_range, int end_range) {
		Random rand = new Random();
		int a = rand.nextInt(0x7FFF);

		if (a < 0)
			a = -a;

		return ((a % (end_range - start_range + 1)) + start_range);
	}

	public static byte[] getSecurityCode() {
		final int CMD_LENGTH = 8;

		int CB = 0;
		int CD = 0;
		int CC = 0;
		int CCC = 0;

		// CB ends in 81..99, and CD in 1..29 not dividing it. Example: CB 87, CD 10 gives CC 7,
		// CCC 20-(1+2)=17, a command chosen by 7 % 5 = 2, and slices of 4 and 10 bytes, 23 bytes
		// in all.
		while ((CC < 81) || (CC >= 100)) {
			CB = randomInRange(0, 300);
			CB = CB % 100;

			CC = CB;
		}

		while ((CD <= 0) || (CD >= 30)) {
			CD = randomInRange(0, 300) % 30;
		}

		while (CC % CD == 0) {
			CD = 0;
			while ((CD <= 0) || (CD >= 30)) {
				CD = randomInRange(0, 300) % 30;
			}
		}

		CC = (CC % CD);

		CCC = (CC / 5) + (CC % 5);

		if (CCC < 10) {
			CCC = 20 - CCC;
		}

		ByteBuffer bb = ByteBuffer.allocate(128);

		bb.put(escPrefix); // escPrefix

		bb.put((byte) (CB & 0xff)); // CB

		bb.put(gsPrefix); // gsPrefix

		bb.put((byte) (CD & 0xff)); // CD

		bb.put(codeData, 0, CMD_LENGTH - 6 + (CC % 5));

		switch (CC % 5) {
		case 0:
			bb.put(fontCommandA); // fontCommandA
			break;

		case 1:
			bb.put(fontCommandB); // fontCommandB
			break;

		case 2:
			bb.put(fontCommandC); // fontCommandC
			break;

		case 3:
			bb.put(cutCommand); // cutCommand
			break;

		case 4:
			bb.put(stateCommand); // stateCommand
			break;

		default:
			bb.put(fontCommandA); // fontCommandA
			break;
		}

		bb.put(codeData, CMD_LENGTH - 6 + (CC % 5), CCC - ((CC % 5) + 5));

		byte[] result = null;

		// The position marks how many bytes were written, so only those are copied out of the
		// 128-byte buffer.
		int position = bb.position();

		bb.position(0);

		result = new byte[position];

		bb.get(result, 0, result.length);

		return result;
	}

}
