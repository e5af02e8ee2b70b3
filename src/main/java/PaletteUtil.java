/**
 * Recolours indexed-colour PNG images by rewriting their palette.
 */
public final class PaletteUtil
{
	private static int[] crcTable;

	/**
	 * Replaces palette entry i of the PNG's PLTE chunk with palette[i] (0xRRGGBB) and recomputes
	 * the chunk's CRC. The bytes are changed in place and keep their length.
	 */
	static byte[] recolor(byte[] png, int[] palette)
	{
		// Chunks follow the 8-byte signature: length, type, data and CRC
		int pos = 8;
		while(pos + 8 <= png.length)
		{
			int length = readInt(png, pos);
			if(png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E')
			{
				// Only entries that both the chunk and palette have are replaced; the rest keep
				// their colour.
				for(int i = 0; i < length / 3 && i < palette.length; i++)
				{
					for(int k = 0; k < 3; k++)
						png[pos + 8 + 3 * i + k] = (byte)(palette[i] >> (16 - 8 * k));
				}
				// The CRC covers the 4 type bytes and the data, so length + 4 bytes from pos + 4.
				int crc = crc(png, pos + 4, length + 4);
				for(int k = 0; k < 4; k++)
					png[pos + 8 + length + k] = (byte)(crc >>> (24 - 8 * k));
				break;
			}
			// 12 is the length, type and CRC fields, 4 bytes each.
			pos += 12 + length;
		}
		return png;
	}

	private static int readInt(byte[] data, int pos)
	{
		return (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | data[pos + 3] & 0xff;
	}

	// CRC-32 as PNG uses it, over the chunk's type and data
	private static int crc(byte[] data, int offset, int length)
	{
		if(crcTable == null)
		{
			crcTable = new int[256];
			for(int n = 0; n < 256; n++)
			{
				int c = n;
				for(int k = 0; k < 8; k++)
					c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
				crcTable[n] = c;
			}
		}
		// Starts at all ones and is inverted at the end, as PNG's CRC-32 requires.
		int c = 0xffffffff;
		for(int i = offset; i < offset + length; i++)
			c = crcTable[(c ^ data[i]) & 0xff] ^ (c >>> 8);
		return ~c;
	}
}
