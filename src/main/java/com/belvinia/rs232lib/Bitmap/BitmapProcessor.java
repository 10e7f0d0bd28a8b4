/*
 * Declares one native method that takes an Android bitmap and returns bytes; JNI supplies its
 * body.
 */
package com.belvinia.rs232lib.Bitmap;

public class BitmapProcessor
{
	public static native byte[] BitmapRleEncode(android.graphics.Bitmap bitmap);
}
