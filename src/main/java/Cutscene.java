/*
 * Plays a fixed, tick-driven intro cutscene: each call to drawAndAdvance paints one frame for the
 * current tick, then advances the tick, the stage and the motion offsets the next frame uses. The
 * five stages cover ticks 0-69, 70-107, 108-215, 216-236 and 237-249. At each stage change the
 * next image group is loaded with loadGroup before the previous one is dropped with unloadGroup.
 * Stage three wraps the story text to a 155-pixel column and reveals it one character cell per
 * tick, paging when a page is full. Fades come from fadeOverlay, whose counter and alpha are
 * static and reset through initStatics.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Cutscene {
	/**
	 * Slots are filled group by group. Slot 32 belongs to group 2, and slot 14 is loaded with
	 * group 3 but is not cleared by unloadGroup(3), so stage 4 can still draw it.
	 */
	private Image[] images;
	/**
	 * Values 1-5 select the scene drawn; stage 6 draws nothing but the black background and sets
	 * finished.
	 */
	private int stage;
	/**
	 * Shared vertical anchor. It becomes 1 at tick 1, steps 51, 101, 151 early in stage 3, reaches
	 * 341 by the end of stage 4 and 25 by the end of stage 5.
	 */
	private int baseY;
	/**
	 * Moves opposite to baseY in stage 5: 0, then +110 three times to 330, then -7 twice to 316.
	 */
	private int slideY;
	/**
	 * Rises once every four ticks in stages 1 and 2 (ticks 1, 5, ... 105, so 27 by tick 108), then
	 * is stepped in stages 3 and 4.
	 */
	private int scrollX;
	/**
	 * Falls once every two ticks in stages 1 and 2 (35 odd ticks plus 19 more, so -54 by tick
	 * 108), then is stepped in stages 3 and 4.
	 */
	private int leftX;
	private int screenWidth;
	private int screenHeight;
	private boolean finished;
	/**
	 * Static, so all Cutscene instances share one fade in progress.
	 */
	private static int fadeCounter;
	private static int fadeAlpha;
	/**
	 * Character cells per text page; each time tick - 122 reaches a multiple of it, scrollStep
	 * advances.
	 */
	private int cellCount;
	private int charsPerLine;
	private int linesPerPage;
	/**
	 * Set when scrollStep advances. The next paged frame draws the whole previous page once and
	 * sleeps, then clears it.
	 */
	private boolean pausePending;
	private Random random;
	private String storyText;
	private String[] lines;
	private Font font;
	/**
	 * Width of one reference character, used as a fixed cell width for the reveal clips, while the
	 * wrapping itself measures real string widths.
	 */
	private int charWidth;
	private int lineHeight;
	private int tick;
	/**
	 * Text page index. It starts at -1 so that the multiple reached at tick 122 makes it 0, the
	 * unshifted first page.
	 */
	private int scrollStep;
	/**
	 * Raised whenever tick - 122 is a multiple of charsPerLine. With 12 characters per line this
	 * happens at ticks 110 and 122 before text starts, so linesShown - 2 counts completed lines.
	 */
	private int linesShown;
	/**
	 * Random jitter recomputed on odd ticks of stage 2 and applied with different multipliers to
	 * each debris image.
	 */
	private int shakeOffset;
	private static int wrappedLineCount;

	public Cutscene() {
		this.images = new Image[33];
		this.stage = 1;
		this.finished = false;
		this.pausePending = true;
		this.random = new Random();
		this.storyText = "Tiểu đội \"Rắn hổ mang\", các bạn vừa được thấy hình ảnh ở rừng rậm Amazon . Một tháng qua, toàn bộ đội thám hiểm tới đó không còn liên lạc được . Vì vậy , ta yêu cầu Tiểu đội các bạn tiến hành nhiệm vụ thăm dò toàn bộ vùng Amazon . Nhớ rằng \u201c Nhiệm vụ không thể thất bại ! \u201d";
		this.tick = 0;
		this.scrollStep = -1;
		this.linesShown = 0;
		GameCanvas.frameDelay = 100;
		// Proportional face, bold style, small size in MIDP Font constants.
		this.font = Font.getFont(32, 1, 8);
		this.charWidth = this.font.stringWidth("\u554a");
		this.lineHeight = this.font.getHeight();
		// The text box is 155 by 85 pixels. For example, a 12-pixel cell and 14-pixel line give 12
		// characters per line, 6 lines per page and 72 cells per page.
		this.charsPerLine = 155 / this.charWidth;
		this.linesPerPage = 85 / this.lineHeight;
		this.cellCount = this.charsPerLine * this.linesPerPage;
		for (int i = 0; i < this.images.length; ++i) {
			this.images[i] = null;
		}
		// Only group 1 is loaded here; the other groups load as the stage advances.
		this.loadGroup(1);
	}

	/**
	 * Drops this object's references to the images of one group; group numbers outside 1-5 change
	 * nothing. Slot 14 is left in place for stage 4.
	 */
	private void unloadGroup(final int group) {
		switch (group) {
		case 1: {
			for (int i = 0; i < 10; ++i) {
				this.images[i] = null;
			}
			break;
		}
		case 2: {
			for (int i = 10; i < 14; ++i) {
				this.images[i] = null;
			}
			this.images[32] = null;
			break;
		}
		case 3: {
			for (int i = 15; i < 23; ++i) {
				this.images[i] = null;
			}
			break;
		}
		case 4: {
			for (int i = 23; i < 26; ++i) {
				this.images[i] = null;
			}
			break;
		}
		case 5: {
			for (int i = 26; i < 32; ++i) {
				this.images[i] = null;
			}
			break;
		}
		}
	}

	/**
	 * Creates the images of one group from resources. An IOException stops the group at the
	 * failing image, leaving that slot and the group's later slots as they were.
	 */
	private void loadGroup(final int group) {
		switch (group) {
		case 1: {
			try {
				this.images[0] = Image.createImage("/cg-1-10.png");
				this.images[1] = Image.createImage("/cg-1-9.png");
				this.images[2] = Image.createImage("/cg-1-1.png");
				this.images[3] = Image.createImage("/cg-1-2.png");
				this.images[4] = Image.createImage("/cg-1-3.png");
				this.images[5] = Image.createImage("/cg-1-4.png");
				this.images[6] = Image.createImage("/cg-1-5.png");
				this.images[7] = Image.createImage("/cg-1-6.png");
				this.images[8] = Image.createImage("/cg-1-7.png");
				this.images[9] = Image.createImage("/cg-1-8.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			break;
		}
		case 2: {
			try {
				this.images[10] = Image.createImage("/cg-2-1.png");
				this.images[11] = Image.createImage("/cg-2-2.png");
				this.images[12] = Image.createImage("/cg-2-3.png");
				this.images[13] = Image.createImage("/cg-2-4-1.png");
				this.images[32] = Image.createImage("/cg-2-4-2.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			break;
		}
		case 3: {
			try {
				this.images[14] = Image.createImage("/menu_bg.png");
				this.images[15] = Image.createImage("/cg-3-2.png");
				this.images[16] = Image.createImage("/cg-3-3.png");
				this.images[17] = Image.createImage("/cg-3-4.png");
				this.images[18] = Image.createImage("/cg-3-5.png");
				this.images[19] = Image.createImage("/cg-3-6.png");
				this.images[20] = Image.createImage("/cg-3-7.png");
				this.images[21] = Image.createImage("/cg-3-8.png");
				this.images[22] = Image.createImage("/cg-3-9.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			break;
		}
		case 4: {
			try {
				this.images[23] = Image.createImage("/cg-4-1.png");
				this.images[24] = Image.createImage("/cg-4-2.png");
				this.images[25] = Image.createImage("/cg-4-3.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			break;
		}
		case 5: {
			try {
				this.images[26] = Image.createImage("/cg-5-1.png");
				this.images[27] = Image.createImage("/cg-5-2.png");
				this.images[28] = Image.createImage("/cg-5-3.png");
				this.images[29] = Image.createImage("/cg-5-4.png");
				this.images[30] = Image.createImage("/cg-5-5.png");
				this.images[31] = Image.createImage("/cg-5-6.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			break;
		}
		}
	}

	/**
	 * Paints one frame onto graphics and advances the cutscene by one tick. It returns false for
	 * the 250 calls covering ticks 0-249 and true from the following call on.
	 */
	public final boolean drawAndAdvance(final Graphics graphics, final int screenWidth, final int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		graphics.setColor(851712);
		// The fade windows end before their fades' durations, so the shared counter and alpha are
		// reset on the first tick of each window, and every fade starts from its own start alpha.
		if (this.tick == 0 || this.tick == 65 || this.tick == 70 || this.tick == 105 || this.tick == 248) {
			initStatics();
		}
		switch (this.stage) {
		case 1: {
			// Only ticks 0-69 reach this stage, because tick 70 is painted by stage 2.
			if (this.tick >= 0 && this.tick <= 70) {
				graphics.drawImage(this.images[0],
						this.scrollX + (this.screenWidth - this.images[0].getWidth()),
						this.screenHeight - this.images[0].getHeight(), 0);
				graphics.drawImage(this.images[1], this.leftX, this.screenHeight - this.images[1].getHeight(), 0);
				if (this.tick >= 0 && this.tick <= 10) {
					// Mode 1 fades out from black: the alpha drawn is 255, 235, ... 55 over ticks
					// 0-10.
					fadeOverlay(graphics, 1, 0, 0, this.screenWidth, this.screenHeight, 20, 3000, this.screenWidth);
				}
				if (this.tick >= 65 && this.tick <= 70) {
					// Only ticks 65-69 run here, with alpha 0, 20, ... 80. At tick 70 the statics
					// are reset and stage 2's fade starts again from 255.
					fadeOverlay(graphics, 2, 0, 0, this.screenWidth, this.screenHeight, 20, 6000, this.screenWidth);
				}
			}
			if (this.tick == 19 || this.tick == 31) {
				// Anchor 17 is HCENTER | TOP, so the image is centred horizontally on the x
				// coordinate.
				graphics.drawImage(this.images[2], this.screenWidth >> 1, 0, 17);
			}
			if (this.tick == 20 || this.tick == 21 || this.tick == 23 || this.tick == 24 || this.tick == 32
					|| this.tick == 33 || this.tick == 34 || this.tick == 36 || this.tick == 37) {
				graphics.drawImage(this.images[3], this.screenWidth >> 1, -10, 17);
			}
			if (this.tick == 42) {
				// These images show only on the listed ticks, so each one lasts a single frame.
				graphics.drawImage(this.images[4], 220, -60, 0);
			}
			if (this.tick == 43) {
				graphics.drawImage(this.images[4], 180, -20, 0);
			}
			if (this.tick == 44) {
				graphics.drawImage(this.images[5], 150, -40, 0);
			}
			if (this.tick == 45) {
				graphics.drawImage(this.images[5], 110, 0, 0);
			}
			if (this.tick == 46 || this.tick == 48 || this.tick == 50 || this.tick == 52 || this.tick == 54) {
				graphics.drawImage(this.images[6], 50, 0, 0);
			}
			if (this.tick == 47 || this.tick == 49 || this.tick == 51 || this.tick == 53 || this.tick == 55) {
				graphics.drawImage(this.images[7], 45, 0, 0);
			}
			if (this.tick == 56 || this.tick == 57 || this.tick == 58) {
				graphics.drawImage(this.images[8], 35, -25, 0);
			}
			if (this.tick == 59 || this.tick == 60 || this.tick == 61 || this.tick == 62) {
				graphics.drawImage(this.images[9], 40, 165, 0);
				break;
			}
			break;
		}
		case 2: {
			// Tick 70 is excluded, so that frame shows only the fade over black.
			if (this.tick >= 71 && this.tick <= 108) {
				graphics.drawImage(this.images[10], this.scrollX + this.screenWidth - this.images[10].getWidth() - 10, 0,
						0);
				graphics.drawImage(this.images[11], this.leftX + 40, this.screenHeight - this.images[11].getHeight(), 0);
				graphics.drawImage(this.images[12], this.leftX, this.screenHeight - this.images[12].getHeight(), 0);
				// Each copy of images 13 and 32 moves by its own multiple of shakeOffset, so the
				// pieces jitter independently.
				graphics.drawImage(this.images[13], 180 - (this.shakeOffset << 1),
						40 + this.shakeOffset * 3, 0);
				graphics.drawImage(this.images[13], 200 - this.shakeOffset / 2, 60 + this.shakeOffset * 3, 0);
				graphics.drawImage(this.images[32], 160 - this.shakeOffset / 2,
						100 + this.shakeOffset * 5, 0);
				graphics.drawImage(this.images[13], 70 - (this.shakeOffset << 1),
						200 + this.shakeOffset / 2, 0);
				graphics.drawImage(this.images[32], 10 - this.shakeOffset * 3,
						200 + this.shakeOffset / 3, 0);
				graphics.drawImage(this.images[32], 130 - (this.shakeOffset << 1),
						200 + this.shakeOffset / 3, 0);
				graphics.drawImage(this.images[32], 60 - this.shakeOffset * 3,
						250 + this.shakeOffset / 2, 0);
				graphics.drawImage(this.images[32], 60 - this.shakeOffset / 2,
						280 + (this.shakeOffset << 1), 0);
			}
			if (this.tick >= 70 && this.tick <= 80) {
				fadeOverlay(graphics, 1, 0, 0, this.screenWidth, this.screenHeight, 20, 3000, this.screenWidth);
			}
			if (this.tick >= 105 && this.tick <= 110) {
				// Stage 2 ends when tick reaches 108, so only ticks 105-107 draw this fade.
				fadeOverlay(graphics, 2, 0, 0, this.screenWidth, this.screenHeight, 20, 6000, this.screenWidth);
				break;
			}
			break;
		}
		case 3: {
			if (this.tick >= 110 && this.tick <= 216) {
				// Ticks 108 and 109 draw nothing in this stage, since every range here starts at
				// 110 or later.
				graphics.drawImage(this.images[14], 0, (this.screenHeight - this.images[14].getHeight()) / 2, 0);
			}
			if (this.tick >= 110 && this.tick <= 216) {
				// The image's bottom edge sits at baseY, so it drops in as baseY steps from 51 to
				// 151.
				graphics.drawImage(this.images[15], this.screenWidth >> 1, this.baseY - this.images[15].getHeight(), 17);
			}
			if (this.tick >= 116 && this.tick <= 216) {
				graphics.drawImage(this.images[16], this.screenWidth >> 1, this.baseY - this.images[16].getHeight() - 10,
						17);
				// Images 17 and 18 alternate on odd and even ticks.
				if (this.tick % 2 == 1) {
					graphics.drawImage(this.images[17], this.screenWidth / 2 - 38, 84, 0);
				}
				if (this.tick % 2 == 0) {
					graphics.drawImage(this.images[18], this.screenWidth / 2 - 38, 84, 0);
				}
			}
			if (this.tick == 117 || this.tick == 118 || this.tick == 119 || this.tick == 120) {
				graphics.drawImage(this.images[19], this.scrollX + 170, 222, 0);
				// Transform 3 is Sprite.TRANS_ROT180, so a second copy is drawn rotated half a
				// turn at leftX.
				graphics.drawRegion(this.images[19], 0, 0, this.images[19].getWidth(), this.images[19].getHeight(),
						3, this.leftX, 222, 0);
			}
			if (this.tick == 121) {
				graphics.drawImage(this.images[20], 120, 200, 0);
				graphics.drawRegion(this.images[20], 0, 0, this.images[20].getWidth(), this.images[20].getHeight(),
						3, 0, 194, 0);
			}
			if (this.tick > 121) {
				graphics.drawImage(this.images[21], 220, 222, 17);
				graphics.drawRegion(this.images[21], 0, 0, this.images[21].getWidth(), this.images[21].getHeight(),
						3, 0, 212, 0);
				graphics.drawImage(this.images[22], 160, 176, 17);
				graphics.drawRegion(this.images[22], 0, 0, this.images[22].getWidth(), this.images[22].getHeight(),
						3, 40, 170, 0);
			}
			// The text is re-wrapped on every frame of this range. wrappedLineCount is reset first, so
			// it counts only this frame's pass.
			if (this.tick > 122 && this.tick <= 216) {
				graphics.setFont(this.font);
				// Wrap the story text into lines at most 155 pixels wide; '|' forces a line break
				Cutscene.wrappedLineCount = 0;
				Vector lineList = new Vector();
				final char[] chars = this.storyText.toCharArray();
				int pos = 0;
				int length = chars.length;
				// Each pass emits one line. A line ends just before a '|' (which is skipped) or
				// before the first character that would push its width past 155 pixels. The shown
				// story text contains no '|', so lines split only by width, even in mid-word.
				while (pos < length) {
					++Cutscene.wrappedLineCount;
					if (chars[pos] == '|') {
						lineList.addElement("");
						++pos;
					} else {
						boolean split = false;
						for (int len = 1; pos + len < length; ++len) {
							if (chars[pos + len] == '|') {
								lineList.addElement(this.storyText.substring(pos, pos + len));
								pos = pos + len + 1;
								split = true;
								break;
							}
							if (this.font.charsWidth(chars, pos, len + 1) > 155) {
								lineList.addElement(this.storyText.substring(pos, pos + len));
								pos += len;
								split = true;
								break;
							}
						}
						// The remaining text fit within the width, so it becomes the last line and
						// ends the wrap.
						if (!split) {
							lineList.addElement(this.storyText.substring(pos));
							break;
						}
					}
				}
				final String[] wrapped = new String[lineList.size()];
				for (int i = 0; i < wrapped.length; ++i) {
					wrapped[i] = (String) lineList.elementAt(i);
				}
				this.lines = wrapped;
				if (this.scrollStep == 0) {
					// The first clip shows the completed lines; the second shows the current row
					// up to (tick - 122) % charsPerLine cells. With 12 cells of 12 pixels, tick
					// 130 reveals 8 cells, 96 pixels.
					graphics.setClip(46, 180, (this.tick - 122) * this.charWidth,
							(this.linesShown - 2) * this.lineHeight);
					for (int i = 0; i < this.lines.length; ++i) {
						graphics.drawString(this.lines[i], 46, 180 + i * this.lineHeight, 0);
					}
					graphics.setClip(46, 180 + (this.linesShown - 2) * this.lineHeight,
							(this.tick - 122) % this.charsPerLine * this.charWidth, this.lineHeight);
					for (int i = 0; i < this.lines.length; ++i) {
						graphics.drawString(this.lines[i], 46, 180 + i * this.lineHeight, 0);
					}
				}
				if (this.scrollStep != 0) {
					// On the first frame of a new page, the previous page is drawn in full with
					// its offset, and the thread then sleeps 4 seconds.
					if (this.pausePending) {
						graphics.setClip(46, 180, (this.tick - 122) * this.charWidth, this.linesPerPage * this.lineHeight);
						for (int i = 0; i < this.lines.length; ++i) {
							graphics.drawString(this.lines[i], 46,
									180 + i * this.lineHeight
											- (this.scrollStep - 1) * this.linesPerPage * this.lineHeight,
									0);
						}
						this.pausePending = false;
						try {
							new Thread();
							// Blocks the calling thread for 4 seconds before drawing continues.
							Thread.sleep(4000L);
						} catch (final InterruptedException ex) {
							ex.printStackTrace();
						}
					}
					// Same two-clip reveal as page 0, but rows are taken modulo linesPerPage and
					// the text is shifted up by scrollStep whole pages.
					graphics.setClip(46, 180, (this.tick - 122) * this.charWidth,
							(this.linesShown - 2) % this.linesPerPage * this.lineHeight);
					for (int i = 0; i < this.lines.length; ++i) {
						graphics.drawString(this.lines[i], 46,
								180 + i * this.lineHeight - this.scrollStep * this.linesPerPage * this.lineHeight,
								0);
					}
					graphics.setClip(46, 180 + (this.linesShown - 2) % this.linesPerPage * this.lineHeight,
							(this.tick - 122) % this.charsPerLine * this.charWidth, this.lineHeight);
					for (int i = 0; i < this.lines.length; ++i) {
						graphics.drawString(this.lines[i], 46,
								180 + i * this.lineHeight - this.scrollStep * this.linesPerPage * this.lineHeight,
								0);
					}
				}
				// Tick 215 is the last frame of stage 3, so the final text is held for 4 seconds.
				if (this.tick == 215) {
					System.out.println("tick = " + this.tick);
					try {
						new Thread();
						Thread.sleep(4000L);
					} catch (final InterruptedException ex) {
						ex.printStackTrace();
					}
					break;
				}
				break;
			}
			break;
		}
		case 4: {
			// Slot 14 is still loaded from group 3.
			graphics.drawImage(this.images[14], 0, (this.screenHeight - this.images[14].getHeight()) / 2, 0);
			if (this.tick >= 217 && this.tick <= 223) {
				graphics.drawImage(this.images[24], this.scrollX + 200, (this.screenHeight - this.images[24].getHeight()) / 2, 0);
			}
			if (this.tick >= 224 && this.tick <= 230) {
				graphics.drawImage(this.images[25], this.leftX - 35, (this.screenHeight - this.images[25].getHeight()) / 2, 0);
			}
			if (this.tick >= 231 && this.tick <= 236) {
				graphics.drawImage(this.images[23], this.screenWidth >> 1,
						this.baseY - this.images[23].getHeight() - 40, 17);
				break;
			}
			break;
		}
		case 5: {
			// Images 26 and 30 follow baseY and image 28 follows slideY, so they part and meet as
			// stage 5 moves the two values in opposite directions.
			graphics.drawImage(this.images[26], 0, this.baseY - 26, 0);
			graphics.drawImage(this.images[28], this.screenWidth >> 1,
					this.slideY - this.screenHeight + 3, 17);
			graphics.drawImage(this.images[30], 160, this.baseY - 26, 0);
			if (this.tick >= 246) {
				graphics.drawImage(this.images[27], 16, 138, 0);
				graphics.drawImage(this.images[29], 88, 63, 0);
				graphics.drawImage(this.images[31], 178, 121, 0);
			}
			if (this.tick >= 248 && this.tick <= 250) {
				fadeOverlay(graphics, 2, 0, 0, this.screenWidth, this.screenHeight, 20, 6000, this.screenWidth);
				break;
			}
			break;
		}
		}
		// Second half: updates the offsets and tick for the stage just drawn. A stage change takes
		// effect on the next call.
		if (this.stage == 1) {
			if (this.tick % 4 == 1) {
				++this.scrollX;
			}
			if (this.tick % 2 == 1) {
				--this.leftX;
			}
			if (this.tick == 1) {
				++this.baseY;
			}
			++this.tick;
			if (this.tick == 70) {
				++this.stage;
				this.loadGroup(2);
				this.unloadGroup(1);
			}
		} else if (this.stage == 2) {
			if (this.tick % 4 == 1) {
				++this.scrollX;
			}
			if (this.tick % 2 == 1) {
				--this.leftX;
				// nextInt can be negative, so the remainder lies between -(screenWidth-1) and
				// screenWidth-1. For a width of 240 the offset is -59 to 59.
				this.shakeOffset = this.random.nextInt() % this.screenWidth / 4;
			}
			++this.tick;
			if (this.tick == 108) {
				++this.stage;
				this.loadGroup(3);
				this.unloadGroup(2);
			}
		} else if (this.stage == 3) {
			++this.tick;
			// Java % keeps the sign of tick - 122, so zero remainders also occur at the negative
			// multiples before tick 122.
			if ((this.tick - 122) % this.charsPerLine == 0) {
				++this.linesShown;
			}
			// With 72 cells per page this fires at ticks 122 and 194, making scrollStep 0 and then
			// 1.
			if ((this.tick - 122) % this.cellCount == 0) {
				++this.scrollStep;
				this.pausePending = true;
			}
			// Runs on each stage-3 call until the first value of 120 or more: 1, 51, 101, 151.
			if (this.baseY < 120) {
				this.baseY += 50;
			}
			if (this.tick == 117 || this.tick == 118 || this.tick == 119 || this.tick == 120) {
				this.scrollX -= 10;
				this.leftX += 10;
			}
			if (this.tick == 216) {
				++this.stage;
				this.loadGroup(4);
				this.unloadGroup(3);
			}
		} else if (this.stage == 4) {
			++this.tick;
			// Image 24 slides left 35 pixels per tick for four ticks, then settles back 5 pixels
			// twice.
			if (this.tick >= 217 && this.tick <= 220) {
				this.scrollX -= 35;
			}
			if (this.tick == 221 || this.tick == 222) {
				this.scrollX += 5;
			}
			// Image 25 slides right 35 pixels per tick for four ticks, then settles back 5 pixels
			// twice.
			if (this.tick >= 224 && this.tick <= 227) {
				this.leftX += 35;
			}
			if (this.tick == 228 || this.tick == 229) {
				this.leftX -= 5;
			}
			// Image 23 drops 50 pixels per tick for four ticks, then settles back 5 pixels twice.
			if (this.tick >= 231 && this.tick <= 234) {
				this.baseY += 50;
			}
			if (this.tick == 235 || this.tick == 236) {
				this.baseY -= 5;
			}
			if (this.tick == 237) {
				++this.stage;
				this.loadGroup(5);
				this.unloadGroup(4);
			}
		} else if (this.stage == 5) {
			++this.tick;
			if (this.tick >= 238 && this.tick < 241) {
				this.baseY -= 110;
				this.slideY += 110;
			}
			if (this.tick == 242 || this.tick == 243) {
				this.baseY += 7;
				this.slideY -= 7;
			}
			if (this.tick == 250) {
				++this.stage;
			}
		} else if (this.stage == 6) {
			// The tick no longer advances, so every later call returns true and draws only the
			// black background.
			this.finished = true;
		}
		return this.finished;
	}

	// Draws a black overlay whose alpha fades out (mode 1) or in (mode 2); returns true once the duration is reached
	private static boolean fadeOverlay(final Graphics graphics, final int mode, final int x, final int y,
			final int width, final int height, final int alphaStep, final int duration, final int speed) {
		// Every element starts at 0, so the overlay is black, with only its alpha byte set below.
		final int[] pixels = new int[width * height];
		if (Cutscene.fadeCounter == 0) {
			if (mode == 1) {
				Cutscene.fadeAlpha = 255;
			} else if (mode == 2) {
				Cutscene.fadeAlpha = 0;
			}
		}
		for (int i = 0; i < pixels.length; ++i) {
			pixels[i] = (Cutscene.fadeAlpha << 24 | (pixels[i] & 0xFFFFFF));
		}
		graphics.drawRGB(pixels, 0, width, 0, 0, width, height, true);
		// The counter grows by screenWidth per call. For a width of 240, a duration of 3000 is
		// reached on the 13th call (3120), and 6000 on the 25th.
		Cutscene.fadeCounter += speed;
		if (Cutscene.fadeCounter >= duration) {
			// Resetting to 0 makes the next call reseed the alpha from the mode.
			Cutscene.fadeCounter = 0;
			return true;
		}
		if (mode == 1) {
			Cutscene.fadeAlpha -= 20;
		} else if (mode == 2) {
			Cutscene.fadeAlpha += 20;
		}
		return false;
	}
	
	
	static {
		// Calls Static.regClass with 6 when the class is initialised, then zeroes the fade state.
		Static.regClass(6);
		initStatics();
	}
	
	/**
	 * Zeroes the shared fade counter and alpha. drawAndAdvance calls it on the first tick of each
	 * fade window.
	 */
	public static void initStatics()
	{
		fadeCounter = 0;
		fadeAlpha = 0;
	}
	
	/**
	 * Like initStatics, and also resets the wrap-pass counter.
	 */
	public static void clears()
	{
		fadeCounter = 0;
		fadeAlpha = 0;
		Cutscene.wrappedLineCount = 0;
	}
	
}
