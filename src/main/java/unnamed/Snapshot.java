package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Writes an image as an 8-bit RGB PNG, a few rows per step. The rows go into one deflate block
 * with the fixed Huffman codes: a byte that repeats the pixel before it or the one above it is
 * sent as a match, any other as a literal. Each step writes what it made as an IDAT chunk of its
 * own, and the last one adds the end of the zlib stream and the IEND chunk.
 */
public final class Snapshot {
	private static final short ROWS_PER_STEP = 8;
	private static final int IHDR = 0x49484452;
	private static final int IDAT = 0x49444154;
	private static final int IEND = 0x49454E44;
	private static int[] crcTable = null;
	private static short width = 0;
	/**
	 * Starts at 1, so progress() does not divide by zero before begin.
	 */
	private static short height = 1;
	private static short row = 0;
	// bytes per row: the filter byte, then three per pixel
	private static short rowBytes = 0;
	// the row before, then the row being packed
	private static byte[] window;
	private static int[] rgb;
	// the chunk being filled
	private static byte[] data;
	private static int dataLength = 0;
	// deflate bits not yet a whole byte, lowest first
	private static int bits = 0;
	private static byte bitCount = 0;
	private static int adlerLow = 1;
	private static int adlerHigh = 0;

	/**
	 * Writes the signature and the header chunk, and starts the zlib stream.
	 */
	public static void begin(Image image, DataOutputStream out) throws IOException {
		if (crcTable == null) {
			crcTable = new int[256];
			for (int n = 0; n < 256; ++n) {
				int c = n;
				for (byte k = 0; k < 8; ++k) {
					// The reflected CRC-32 polynomial that PNG chunks use.
					c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
				}
				crcTable[n] = c;
			}
		}
		width = (short) image.getWidth();
		height = (short) image.getHeight();
		row = 0;
		rowBytes = (short) (width * 3 + 1);
		// Two rows: the row above, then the one being packed.
		window = new byte[rowBytes << 1];
		rgb = new int[width * ROWS_PER_STEP];
		// A byte takes at most 9 bits, as a literal or as part of a match.
		data = new byte[(ROWS_PER_STEP * rowBytes * 9 >> 3) + 16];
		bits = 0;
		bitCount = 0;
		adlerLow = 1;
		adlerHigh = 0;
		out.writeLong(0x89504E470D0A1A0AL);
		dataLength = 0;
		putInt(width);
		putInt(height);
		// 8 bits a sample, colour type 2 (RGB), then compression, filter and interlace method 0
		putByte(8);
		putByte(2);
		putByte(0);
		putByte(0);
		putByte(0);
		writeChunk(out, IHDR);
		// the zlib header: deflate with a 32K window, then the final, fixed-code block
		putByte(0x78);
		putByte(0x01);
		// BFINAL 1, then BTYPE 01 for the fixed codes, lowest bit first.
		putBits(1, 1);
		putBits(1, 2);
	}

	/**
	 * The share written, in percent; 100 once the IEND chunk is out.
	 */
	public static short progress() {
		return (short) (row * 100 / height);
	}

	/**
	 * Packs the next rows into an IDAT chunk; after the last row, ends the stream and the file.
	 */
	public static void step(Image image, DataOutputStream out) throws IOException {
		short count = (short) Math.min(ROWS_PER_STEP, height - row);
		// Reads count rows of ARGB into rgb, width values to a row.
		image.getRGB(rgb, 0, width, 0, row, width, count);
		for (short line = 0; line < count; ++line) {
			// The filter byte, 0 for none, then the pixels.
			int at = rowBytes;
			window[at++] = 0;
			for (int pixel = line * width; pixel < (line + 1) * width; ++pixel) {
				// The alpha byte is dropped; only red, green and blue are written.
				window[at++] = (byte) (rgb[pixel] >> 16);
				window[at++] = (byte) (rgb[pixel] >> 8);
				window[at++] = (byte) rgb[pixel];
			}
			packRow();
			// The packed row becomes the row above for the next one.
			System.arraycopy(window, rowBytes, window, 0, rowBytes);
			++row;
		}
		if (row == height) {
			// End of block: code 256, seven zero bits.
			putCode(0, 7);
			// The Adler-32 starts on a byte boundary, so leftover bits are padded out first.
			if (bitCount > 0) {
				putByte(bits);
				bitCount = 0;
			}
			putInt((adlerHigh << 16) | adlerLow);
		}
		// IDAT chunks may split the zlib stream anywhere; a decoder joins them.
		writeChunk(out, IDAT);
		if (row == height) {
			writeChunk(out, IEND);
		}
	}

	/**
	 * Deflates the row in the second half of the window. A match may reach back three bytes (the
	 * pixel before) or a whole row (the pixel above), but not before the first row.
	 */
	private static void packRow() {
		// The first row has no row above, so no match may reach into the first half. On later rows
		// the previous row lies just before, in stream order.
		int start = row == 0 ? rowBytes : 0;
		int end = rowBytes << 1;
		int at = rowBytes;
		while (at < end) {
			// 258 is the longest match deflate allows.
			int limit = Math.min(258, end - at);
			int nearLength = matchLength(at, 3, start, limit);
			int farLength = matchLength(at, rowBytes, start, limit);
			int length = Math.max(nearLength, farLength);
			// Deflate has no match shorter than 3.
			if (length >= 3) {
				putLength(length);
				// On a tie the nearer distance, 3, is used.
				putDistance(nearLength >= farLength ? 3 : rowBytes);
				for (int next = at + length; at < next; ++at) {
					addAdler(window[at]);
				}
			} else {
				int value = window[at] & 0xFF;
				// Fixed codes: literals 0 to 143 take 8 bits from 0x30, and 144 to 255 take 9 bits
				// from 0x190.
				if (value < 144) {
					putCode(0x30 + value, 8);
				} else {
					putCode(0x190 + value - 144, 9);
				}
				addAdler(window[at]);
				++at;
			}
		}
	}

	private static int matchLength(int at, int distance, int start, int limit) {
		if (at - distance < start) {
			return 0;
		}
		int length = 0;
		// A match may run into the bytes it copies (length beyond distance), as deflate allows.
		while (length < limit && window[at + length] == window[at + length - distance]) {
			++length;
		}
		return length;
	}

	/**
	 * The length code of a match (3 to 258) and its extra bits.
	 */
	private static void putLength(int length) {
		int value = length - 3;
		int code;
		int extra = 0;
		// 258 has code 285 of its own, with no extra bits; the general rule would give 284.
		if (length == 258) {
			code = 285;
		} else if (value < 8) {
			code = 257 + value;
		} else {
			// For example, length 20 gives value 17, top 4, extra 2 and code 269, with extra bits
			// 1 (19 + 1).
			int top = 3;
			while (value >> (top + 1) != 0) {
				++top;
			}
			extra = top - 2;
			code = 257 + ((top - 1) << 2) + ((value >> extra) & 3);
		}
		// Codes 256 to 279 take 7 bits; 280 to 287 take 8 bits from 0xC0.
		if (code < 280) {
			putCode(code - 256, 7);
		} else {
			putCode(0xC0 + code - 280, 8);
		}
		putBits(value & ((1 << extra) - 1), extra);
	}

	/**
	 * The distance code of a match (1 to 32768) and its extra bits.
	 */
	private static void putDistance(int distance) {
		int value = distance - 1;
		int code = value;
		int extra = 0;
		// For example, distance 301 gives value 300, top 8, extra 7, code 16 and extra bits 44
		// (257 + 44). Distance 3 is code 2 with no extra bits.
		if (value >= 4) {
			int top = 2;
			while (value >> (top + 1) != 0) {
				++top;
			}
			extra = top - 1;
			code = (top << 1) + ((value >> extra) & 1);
		}
		putCode(code, 5);
		putBits(value & ((1 << extra) - 1), extra);
	}

	/**
	 * A Huffman code, which deflate sends highest bit first.
	 */
	private static void putCode(int code, int length) {
		int reversed = 0;
		for (int bit = 0; bit < length; ++bit) {
			// putBits sends the lowest bit first, so the code's bits are reversed to send its
			// highest first.
			reversed = (reversed << 1) | ((code >> bit) & 1);
		}
		putBits(reversed, length);
	}

	private static void putBits(int value, int count) {
		// bits holds at most 7 leftover bits plus 13 new ones, well within an int.
		bits |= value << bitCount;
		bitCount += count;
		while (bitCount >= 8) {
			putByte(bits);
			bits >>>= 8;
			bitCount -= 8;
		}
	}

	private static void putByte(int value) {
		data[dataLength++] = (byte) value;
	}

	private static void putInt(int value) {
		putByte(value >> 24);
		putByte(value >> 16);
		putByte(value >> 8);
		putByte(value);
	}

	private static void addAdler(byte value) {
		adlerLow += value & 0xFF;
		// One subtraction is enough: each sum stays below twice 65521, the Adler-32 modulus.
		if (adlerLow >= 65521) {
			adlerLow -= 65521;
		}
		adlerHigh += adlerLow;
		if (adlerHigh >= 65521) {
			adlerHigh -= 65521;
		}
	}

	/**
	 * Writes the data gathered so far as a chunk of the given type, with its CRC-32, and empties
	 * it.
	 */
	private static void writeChunk(DataOutputStream out, int type) throws IOException {
		// The CRC covers the type and the data, not the length.
		int crc = 0xFFFFFFFF;
		for (int shift = 24; shift >= 0; shift -= 8) {
			crc = crcTable[(crc ^ (type >> shift)) & 0xFF] ^ (crc >>> 8);
		}
		for (int index = 0; index < dataLength; ++index) {
			crc = crcTable[(crc ^ data[index]) & 0xFF] ^ (crc >>> 8);
		}
		out.writeInt(dataLength);
		out.writeInt(type);
		out.write(data, 0, dataLength);
		out.writeInt(~crc);
		dataLength = 0;
	}
}
