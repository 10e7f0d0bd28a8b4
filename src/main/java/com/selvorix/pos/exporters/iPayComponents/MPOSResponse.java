/*
 * Holds the key/value pairs a terminal replies with, in arrival order, and builds them from raw
 * bytes. Parse walks the bytes once as a state machine: bytes before '=' form the key, bytes after
 * it form the value, and CR LF ends the pair. DATA and CERT values are length-prefixed binary
 * blocks, and fingerprint values keep any '=' they contain.
 */
package com.selvorix.pos.exporters.iPayComponents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MPOSResponse {
	/** Responses given by the payment terminal. */
	public Map<String, byte[]> responses;

	/** Initializes a new instance of the MPOSResponse class. */
	public MPOSResponse() {
		responses = new LinkedHashMap<>();
	}

	/**
	 * Gets the response to the specified parameter/key.
	 *
	 * @param key
	 *            .
	 * @return Data associated with the specified key or an empty array if key
	 *         was not found.
	 */
	public byte[] getResponse(String key) {
		// A missing key yields a new zero-length array rather than null.
		if (responses.containsKey(key)) {
			return responses.get(key);
		} else {
			return new byte[0];
		}
	}

	/** Sets a new value for the specified parameter/key. */
	public void setmResponse(String key, byte[] value) {
		responses.put(key, value);
	}

	/** Generated a string line representing the response. */
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("MPOSResponse\r\n{\r\n");

		for (Map.Entry<String, byte[]> entry : responses.entrySet()) {

			stringBuilder.append("\tKey = ").append(entry.getKey());
			if (!"DATA".equalsIgnoreCase(entry.getKey()))
				stringBuilder.append(", Value = ").append(new String(entry.getValue()));
			else
				stringBuilder.append(", Value = Crypt Data");

			stringBuilder.append(";\r\n");
		}

		stringBuilder.append("}\r\n");

		return stringBuilder.toString();
	}

	/** Parse the specified Byte Array and converts it to a Response object. */
	public static MPOSResponse Parse(byte[] value, int offset, int len) {

		MPOSResponse response = new MPOSResponse();
		if (value != null && value.length != 0) {

			byte[] lineSeparator = "\r\n".getBytes();
			boolean readKey = true;
			// true while reading a length-prefixed DATA/CERT block
			boolean readData = false;
			byte bPrev = 0;
			boolean isFingerPrint = false;
			int length = 2;

			ArrayList<Byte> key = new ArrayList<Byte>();
			ArrayList<Byte> value2 = new ArrayList<Byte>();

			// len is the exclusive end index, not a count from offset: offset 4 with len 10 reads
			// bytes 4 to 9. Out-of-range arguments give an empty response.
			if (len > 0 && offset >= 0 && offset <= value.length && len <= value.length) {

				for (int i = offset; i < len; i++) {

					if ((readData) || (value[i] == '=') || (value[i] == lineSeparator[0]) || (value[i] == lineSeparator[1]))  {
						if ((!readData) && (value[i] == '=')) {
							if (isFingerPrint) {
								value2.add(value[i]);
							} else {
								byte[] a = ByteArray.toByteArray(key);
								String k = new String(a);

								// After DATA= or CERT=, the following bytes are read as a
								// length-prefixed block, so '=', CR and LF inside it stay as data.
								if (k.equalsIgnoreCase("DATA") || k.equalsIgnoreCase("CERT")) {
									readData = true;
								}
								// For these keys, any later '=' is kept in the value instead of
								// acting as a separator.
								if (k.equalsIgnoreCase("FINGERPRINT") || k.equalsIgnoreCase("PRIMARY_FINGERPRINT") || k.equalsIgnoreCase("SECONDARY_FINGERPRINT")
										|| k.equalsIgnoreCase("FINGERPRINT11") || k.equalsIgnoreCase("FINGERPRINT12") || k.equalsIgnoreCase("FINGERPRINT13")
										|| k.equalsIgnoreCase("FINGERPRINT14") || k.equalsIgnoreCase("FINGERPRINT21") || k.equalsIgnoreCase("FINGERPRINT22")
										|| k.equalsIgnoreCase("FINGERPRINT23") || k.equalsIgnoreCase("FINGERPRINT24")) {
									isFingerPrint = true;
								}
								readKey = false;
							}
						} else {
							// A pair is stored only when its CR LF arrives, so a final pair
							// without a line ending is not added. A repeated key replaces the
							// earlier value but keeps its first position.
							if ((!readData) && bPrev == lineSeparator[0] && value[i] == lineSeparator[1]) {
								// The empty-key check skips the CR LF that follows a DATA/CERT
								// block, whose pair was already stored.
								if (key.size() > 0) {
									byte[] a = ByteArray.toByteArray(key);
									response.setmResponse(new String(a), ByteArray.toByteArray(value2));
								}
								key.clear();
								value2.clear();
								isFingerPrint = false;
								readKey = true;
							} else {
								if ((!readData)) {
									if ((isFingerPrint) && (value[i] == '=')) {
										value2.add(value[i]);
									} else {
										// Inside a fingerprint value, a CR or LF is kept unless it
										// is the CR directly before an LF. For other keys, stray
										// CR and LF bytes are dropped.
										if ((isFingerPrint) && (i + 1 >= value.length || value[i + 1] != lineSeparator[1])) {
											value2.add(value[i]);
										}
									}
								} else {
									value2.add(value[i]);
									if (value2.size() == 2) {
										// The first two block bytes give the length: their hex
										// text from MPOSCommunication.bytesToHex is parsed as base
										// 16, e.g. "012C" gives 300.
										length = Integer.parseInt(MPOSCommunication.bytesToHex(ByteArray.toByteArray(value2)), 16);
									}
									// The length counts the two prefix bytes, which stay in the
									// stored value, so a length of 300 ends the block after 300
									// bytes in total.
									if (value2.size() >= 2 && value2.size() >= length) {
										if (key.size() > 0) {
											byte[] a = ByteArray.toByteArray(key);
											response.setmResponse(new String(a), ByteArray.toByteArray(value2));
										}
										key.clear();
										value2.clear();
										readData = false;
										readKey = true;
									}
								}

							}

						}
					} else {
						if (readKey) {
							key.add(value[i]);
						} else {
							value2.add(value[i]);
						}
					}
					bPrev = value[i];

				}
			}

		}

		return response;
	}
}
