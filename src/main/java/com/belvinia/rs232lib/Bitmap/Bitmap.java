package com.belvinia.rs232lib.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Bitmap
{
	public byte[] bitmap;	// packed pixels, 8 per byte, bit 1 = black
	public int widthInPixels;
	public int heightInPixels;

	// Constructor
	public Bitmap(android.graphics.Bitmap input)
	{
		this.heightInPixels=input.getHeight();
		this.widthInPixels=input.getWidth();
		List<Byte> bitmapList = new ArrayList<Byte>();
		int numberOfBytesInRow = this.widthInPixels /  8/*bitsInByte*/;

		for(int row = 0; row < this.heightInPixels; row++)
		{
			for (int byteCount = 0; byteCount < numberOfBytesInRow; byteCount++)
			{
				// Next byte = next 8 pixels
				byte nextByte = 0;
				int maskBit = 7;
				for (int bitInByte = 0; bitInByte < 8/*bitsInByte*/; bitInByte++, maskBit--)
				{

					int pixelColor = input.getPixel(byteCount*8 + bitInByte, row);
					pixelColor = pixelColor & 0x000000FF;	//take only the lowest byte (blue) of the pixelColor (it also has alfa, red, green)

					if (pixelColor < 128)
					{
						// Pixel = 1 = black
						nextByte += (byte)(1 << maskBit);
					}
				}
				bitmapList.add(nextByte);
			}
		}

		byte[] bitmapByte = new byte[bitmapList.size()];
		int i = 0;
		for (Byte b : bitmapList)
			bitmapByte[i++] = b;

		this.bitmap = bitmapByte;
	}
}
