/*
 * Converts hex notation into raw bytes for device commands. ParseHexString walks the input and
 * tries three things at each position in turn: a brace range macro (via GetRangeSubstring and the
 * RangeParameter holder it updates), a pair of hex digits, and otherwise the literal character.
 * Only uppercase digits 0-9 and A-F count as hex.
 */
package com.belvinia.rs232lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class Utility 
{
	private Utility()
	{
	}

	private static final String alphanumericChars = "0123456789ABCDEF";
	private final static class RangeParameter
	{
		String source;
		int position;
		byte[] result;
	}

	// Transform input string to bytes array
	//   It analyze text to find parts which requires conversion and create bytes
	//   accordingly
	public static byte[] ParseHexString(String input)
	{
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		// Example: "1B{4143}x" gives 0x1B, 0x41, 0x42, 0x43, then the byte for 'x'.
		for (int index = 0; index < input.length(); index++)
		{
			// First scan for pattern {xxxxyyyy}
			// 0x<xxxx> 0x<xxxx+1> ... 0x<yyyy>
			RangeParameter range = new RangeParameter();
			range.source = input;
			range.position = index;
			if (GetRangeSubstring(range))
			{
				try {
					result.write(range.result);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// the loop increment moves the index to range.position
				index = range.position - 1;
				continue;
			}

			if (index + 1 < input.length() && 
					isAlphaNumeric(input.charAt(index)) && 
					isAlphaNumeric(input.charAt(index + 1)))
			{
				// Two uppercase hex digits become one byte; "a1" stays as two characters because
				// lowercase is not matched.
				result.write((char)Integer.parseInt(input.substring(index, index + 2), 16));
				index++;
			}
			else
			{
				// ByteArrayOutputStream.write keeps only the low 8 bits of the character.
				result.write(input.charAt(index));
			}
		}

		return result.toByteArray();
	}

	public static boolean isAlphaNumeric(char c)
	{
		return alphanumericChars.indexOf(c) != -1;
	}

	private static boolean GetRangeSubstring(RangeParameter range)
	{
		// At least one character must follow the opening brace.
		if (range.position + 1 >= range.source.length()
				|| !range.source.substring(range.position, range.position + 1).equals("{"))
		{
			return false;
		}
		int close = range.source.indexOf("}", range.position + 1);
		// indexOf returns -1 when no closing brace exists, which makes this check fail.
		if (close < range.position)
		{
			return false;
		}

		String macro = range.source.substring(range.position + 1, close);
		// Four digits give one-byte values; eight give two-byte values written high byte first.
		// For example, {00410043} gives 00 41 00 42 00 43.
		if (macro.length() != 8 && macro.length() != 4)
		{
			return false;
		}
		boolean IsTwoBytes = macro.length() == 8;
		for (int i = 0; i < macro.length(); i++)
		{
			if (!isAlphaNumeric(macro.charAt(i)))
			{
				return false;
			}
		}

		int start = Integer.parseInt(macro.substring(0, macro.length() / 2), 16);
		int end = Integer.parseInt(macro.substring(macro.length() / 2, macro.length()), 16);
		if (end < start)
		{
			// A descending range is rejected, and the brace is then handled as an ordinary
			// character.
			return false;
		}

		ByteArrayOutputStream result = new ByteArrayOutputStream();
		for (int j = start; j < end + 1; j++)
		{
			if (IsTwoBytes)
			{
				result.write(j / 256);
			}
			result.write(j % 256);
		}
		range.result = result.toByteArray();
		// Moves past both braces, so the caller resumes right after the closing brace.
		range.position = range.position + macro.length() + 2;

		return true;
	}
}
