/*
 * Fills screen rectangles with one solid colour by drawing a cached int array through
 * Graphics.drawRGB. The array is a full screen width by a quarter of the screen height, and it is
 * refilled only when the requested colour differs from MenuScreen.lastFillColor, which drawFill
 * and initStatics both update. initStatics, run from the static initializer, sizes the array from
 * MenuScreen's dimensions, and clears drops it, so initStatics must run again before drawFill is
 * used after clears.
 */
import javax.microedition.lcdui.Graphics;

public final class PixelFill {
	
	/**
	 * Copies of MenuScreen's dimensions taken in initStatics; both are zero after clears.
	 */
	private static int screenWidth;
	private static int screenHeight;
	/**
	 * Shared fill buffer of screenWidth * (screenHeight >> 2) entries, all holding
	 * MenuScreen.lastFillColor once drawFill has refilled it.
	 */
	private static int[] pixels;

	static {
		Static.regClass(5);
		// Runs when the class loads, so MenuScreen.screenWidth and screenHeight must already hold
		// the real screen size by then.
		initStatics();
	}

	public static void drawFill(Graphics g, int colour, int x, int y, int w, int h) {
		boolean multi = false;
		int rows = screenHeight >> 2;

		// A full-width fill taller than the buffer's quarter-screen rows, or any area larger than
		// the buffer, is drawn as four strips so that each drawRGB call reads fewer rows from the
		// buffer.
		if ((h > rows && w == screenWidth) || (w * h > pixels.length)) {
			multi = true;
		}

		// The buffer is refilled only when the colour changes, and MenuScreen.lastFillColor stores the
		// last colour filled.
		if (MenuScreen.lastFillColor != colour) {
			int bufferSize = screenWidth * rows;
			// The buffer is filled 1000 entries per loop pass, then by hundreds, tens and single
			// entries; for a 176x208 screen, bufferSize 9152 is filled up to 9000, then 9100, then
			// 9150, and then entries 9150 and 9151 one at a time.
			int hundredsEnd = (bufferSize / 1000) * 1000;
			int tensEnd;

			int i = 0;
			while (i < hundredsEnd) {
				fillHundred(i, colour);
				i += 100;
				fillHundred(i, colour);
				i += 100;
				fillHundred(i, colour);
				i += 100;
				fillHundred(i, colour);
				i += 100;
				fillHundred(i, colour);
				i += 100;
				fillHundred(i, colour);
				i += 100;
				fillHundred(i, colour);
				i += 100;
				fillHundred(i, colour);
				i += 100;
				fillHundred(i, colour);
				i += 100;
				fillHundred(i, colour);
				i += 100;
			}

			// Ends the hundreds at the last multiple of 100 below bufferSize, so fillHundred never
			// writes past the buffer.
			hundredsEnd = i + (bufferSize - i) / 100 * 100;

			for (; i < hundredsEnd; i += 100) {
				fillHundred(i, colour);
			}

			tensEnd = i + (bufferSize - i) / 10 * 10;

			for (; i < tensEnd; i += 10) {
				pixels[i] = pixels[i + 1] = pixels[i + 2] = pixels[i + 3] = pixels[i + 4] = pixels[i + 5] = pixels[i + 6] = pixels[i + 7] = pixels[i + 8] = pixels[i + 9] = colour;
			}

			for (; i < bufferSize; i++) {
				pixels[i] = colour;
			}

			MenuScreen.lastFillColor = colour;
		}

		// MicroEmulator's drawRGB ignores the clip and throws for pixels left or right of the
		// screen (the menu boxes are sized for wide glyphs), so the row is cut to the screen.
		if (x < 0) { w += x; x = 0; }
		// Example: x = -10 with w = 100 becomes x = 0 and w = 90 before this line caps the right
		// edge.
		if (x + w > screenWidth) { w = screenWidth - x; }
		if (multi == true) {
			for (int i = 0; i < 4; i++) {
				// processAlpha is true, so the top byte of colour is used as alpha. Example: h =
				// 83 draws four 20-row strips at y, y+20, y+40 and y+60, and the three rows left
				// over go at y+80.
				g.drawRGB(pixels, 0, w, x, y + (h >> 2) * i, w, h >> 2, true);
			}
			// The rows that a height not divisible by four leaves over.
			if ((h & 3) != 0) { g.drawRGB(pixels, 0, w, x, y + (h >> 2) * 4, w, h & 3, true); }
		} else { g.drawRGB(pixels, 0, w, x, y, w, h, true); }
	}

	/**
	 * Writes colour to the 100 entries from start to start+99; callers keep start+99 below the
	 * buffer size.
	 */
	private static void fillHundred(int start, int colour) {
		pixels[start] = pixels[start + 1] = pixels[start + 2] = pixels[start + 3] = pixels[start + 4] = pixels[start + 5] = pixels[start + 6] = pixels[start + 7] = pixels[start + 8] = pixels[start + 9] = pixels[start + 10] = pixels[start + 11] = pixels[start + 12] = pixels[start + 13] = pixels[start + 14] = pixels[start + 15] = pixels[start + 16] = pixels[start + 17] = pixels[start + 18] = pixels[start + 19] = pixels[start + 20] = pixels[start + 21] = pixels[start + 22] = pixels[start + 23] = pixels[start + 24] = pixels[start + 25] = pixels[start + 26] = pixels[start + 27] = pixels[start + 28] = pixels[start + 29] = pixels[start + 30] = pixels[start + 31] = pixels[start + 32] = pixels[start + 33] = pixels[start + 34] = pixels[start + 35] = pixels[start + 36] = pixels[start + 37] = pixels[start + 38] = pixels[start + 39] = pixels[start + 40] = pixels[start + 41] = pixels[start + 42] = pixels[start + 43] = pixels[start + 44] = pixels[start + 45] = pixels[start + 46] = pixels[start + 47] = pixels[start + 48] = pixels[start + 49] = pixels[start + 50] = pixels[start + 51] = pixels[start + 52] = pixels[start + 53] = pixels[start + 54] = pixels[start + 55] = pixels[start + 56] = pixels[start + 57] = pixels[start + 58] = pixels[start + 59] = pixels[start + 60] = pixels[start + 61] = pixels[start + 62] = pixels[start + 63] = pixels[start + 64] = pixels[start + 65] = pixels[start + 66] = pixels[start + 67] = pixels[start + 68] = pixels[start + 69] = pixels[start + 70] = pixels[start + 71] = pixels[start + 72] = pixels[start + 73] = pixels[start + 74] = pixels[start + 75] = pixels[start + 76] = pixels[start + 77] = pixels[start + 78] = pixels[start + 79] = pixels[start + 80] = pixels[start + 81] = pixels[start + 82] = pixels[start + 83] = pixels[start + 84] = pixels[start + 85] = pixels[start + 86] = pixels[start + 87] = pixels[start + 88] = pixels[start + 89] = pixels[start + 90] = pixels[start + 91] = pixels[start + 92] = pixels[start + 93] = pixels[start + 94] = pixels[start + 95] = pixels[start + 96] = pixels[start + 97] = pixels[start + 98] = pixels[start + 99] = colour;
	}

	public static void initStatics() {
		screenWidth = MenuScreen.screenWidth;
		screenHeight = MenuScreen.screenHeight;

		pixels = new int[screenWidth * (screenHeight >> 2)];
		// The new buffer holds colour 0, so the last colour filled is set to match it.
		MenuScreen.lastFillColor = 0;
	}

	/**
	 * Leaves MenuScreen.lastFillColor as it was; initStatics resets it to 0 when the buffer is
	 * rebuilt.
	 */
	public static void clears() {
		screenWidth = 0;
		screenHeight = 0;

		pixels = null;
	}
}
