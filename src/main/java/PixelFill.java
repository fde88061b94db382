import javax.microedition.lcdui.Graphics;

/**
 * Draws a solid rectangle by blitting a reusable ARGB buffer that covers a quarter of the screen.
 */
public final class PixelFill {
	
	private static int screenWidth;
	private static int screenHeight;
	private static int[] pixels;

	static {
		Static.regClass(5);
		cinitclone();
	}

	public static void drawFill(Graphics g, int c, int x, int y, int w, int h) {
		boolean multi = false;
		int rows = screenHeight >> 2;

		// A full-width rectangle taller than a quarter screen, or one with more pixels than the
		// buffer holds, is drawn in four strips.
		if ((h > rows && w == screenWidth) || (w * h > pixels.length)) {
			multi = true;
		}

		// The buffer is refilled only when the colour changes, and MenuScreen.coins stores the
		// last colour filled.
		if (MenuScreen.coins != c) {
			int cn = screenWidth * rows;
			// The fill is unrolled in blocks of 1000, then 100, then 10, then single pixels; for
			// 240x80 (19200 pixels) all of them go through the 1000 loop.
			int k = (cn / 1000) * 1000;
			int n;

			int i = 0;
			while (i < k) {
				fillHundred(i, c);
				i += 100;
				fillHundred(i, c);
				i += 100;
				fillHundred(i, c);
				i += 100;
				fillHundred(i, c);
				i += 100;
				fillHundred(i, c);
				i += 100;
				fillHundred(i, c);
				i += 100;
				fillHundred(i, c);
				i += 100;
				fillHundred(i, c);
				i += 100;
				fillHundred(i, c);
				i += 100;
				fillHundred(i, c);
				i += 100;
			}

			k = i + (cn - i) / 100 * 100;

			for (; i < k; i += 100) {
				fillHundred(i, c);
			}

			n = i + (cn - i) / 10 * 10;

			for (; i < n; i += 10) {
				pixels[i] = pixels[i + 1] = pixels[i + 2] = pixels[i + 3] = pixels[i + 4] = pixels[i + 5] = pixels[i + 6] = pixels[i + 7] = pixels[i + 8] = pixels[i + 9] = c;
			}

			for (; i < cn; i++) {
				pixels[i] = c;
			}

			MenuScreen.coins = c;
		}

		// MicroEmulator's drawRGB ignores the clip and throws for pixels left or right of the
		// screen (the menu boxes are sized for wide glyphs), so the row is cut to the screen.
		if (x < 0) { w += x; x = 0; }
		if (x + w > screenWidth) { w = screenWidth - x; }
		if (multi == true) {
			for (int i = 0; i < 4; i++) {
				// Each strip reuses the same buffer rows, which works because every pixel holds
				// the same colour.
				g.drawRGB(pixels, 0, w, x, y + (h >> 2) * i, w, h >> 2, true);
			}
			// The rows that a height not divisible by four leaves over.
			if ((h & 3) != 0) { g.drawRGB(pixels, 0, w, x, y + (h >> 2) * 4, w, h & 3, true); }
		} else { g.drawRGB(pixels, 0, w, x, y, w, h, true); }
	}

	private static void fillHundred(int i, int c) {
		pixels[i] = pixels[i + 1] = pixels[i + 2] = pixels[i + 3] = pixels[i + 4] = pixels[i + 5] = pixels[i + 6] = pixels[i + 7] = pixels[i + 8] = pixels[i + 9] = pixels[i + 10] = pixels[i + 11] = pixels[i + 12] = pixels[i + 13] = pixels[i + 14] = pixels[i + 15] = pixels[i + 16] = pixels[i + 17] = pixels[i + 18] = pixels[i + 19] = pixels[i + 20] = pixels[i + 21] = pixels[i + 22] = pixels[i + 23] = pixels[i + 24] = pixels[i + 25] = pixels[i + 26] = pixels[i + 27] = pixels[i + 28] = pixels[i + 29] = pixels[i + 30] = pixels[i + 31] = pixels[i + 32] = pixels[i + 33] = pixels[i + 34] = pixels[i + 35] = pixels[i + 36] = pixels[i + 37] = pixels[i + 38] = pixels[i + 39] = pixels[i + 40] = pixels[i + 41] = pixels[i + 42] = pixels[i + 43] = pixels[i + 44] = pixels[i + 45] = pixels[i + 46] = pixels[i + 47] = pixels[i + 48] = pixels[i + 49] = pixels[i + 50] = pixels[i + 51] = pixels[i + 52] = pixels[i + 53] = pixels[i + 54] = pixels[i + 55] = pixels[i + 56] = pixels[i + 57] = pixels[i + 58] = pixels[i + 59] = pixels[i + 60] = pixels[i + 61] = pixels[i + 62] = pixels[i + 63] = pixels[i + 64] = pixels[i + 65] = pixels[i + 66] = pixels[i + 67] = pixels[i + 68] = pixels[i + 69] = pixels[i + 70] = pixels[i + 71] = pixels[i + 72] = pixels[i + 73] = pixels[i + 74] = pixels[i + 75] = pixels[i + 76] = pixels[i + 77] = pixels[i + 78] = pixels[i + 79] = pixels[i + 80] = pixels[i + 81] = pixels[i + 82] = pixels[i + 83] = pixels[i + 84] = pixels[i + 85] = pixels[i + 86] = pixels[i + 87] = pixels[i + 88] = pixels[i + 89] = pixels[i + 90] = pixels[i + 91] = pixels[i + 92] = pixels[i + 93] = pixels[i + 94] = pixels[i + 95] = pixels[i + 96] = pixels[i + 97] = pixels[i + 98] = pixels[i + 99] = c;
	}

	public static void cinitclone() {
		screenWidth = MenuScreen.screenWidth;
		screenHeight = MenuScreen.screenHeight;

		// The buffer takes its size from the screen size at class initialisation, so drawing needs
		// w times h/4 to fit in it.
		pixels = new int[screenWidth * (screenHeight >> 2)];
		// The new buffer holds colour 0, so the last colour filled is set to match it.
		MenuScreen.coins = 0;
	}

	public static void clears() {
		screenWidth = 0;
		screenHeight = 0;

		pixels = null;
	}
}
