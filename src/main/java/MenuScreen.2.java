import java.io.IOException;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class MenuScreen implements Runnable, CommandListener {

	private static final byte SCREEN_GAME = 2;
	private static final byte SCREEN_INTRO_LOGO = -1;
	private static final byte SCREEN_INTRO_TEXT = -2;
	private static final byte SCREEN_LOADING = -3;

	// kinds of menu rows
	private static final byte GT_DISABLED = 0; // row showing a sprite, not selectable
	private static final byte GT_LABEL = 1;
	private static final byte GT_ENABLED = 2;
	private static final byte GT_TEXT = 3;
	private static final byte GT_SPACER = 4;
	private static final byte GT_BAR = 5;

	public static Menu gameData;
	public static Menu playScreen;
	public static Menu gameState;
	public static Menu currentScreen;
	public boolean exiting;
	private Image[] flagImages = new Image[6];
	private int gameMode;
	public int weaponStart;
	private int weaponOffset;
	private static boolean soundEnabled;
	private static boolean vibrationEnabled;
	private static int animTick;
	private int cursorRow;
	private static String[] menuItems;
	private static int selectedOption;
	private static boolean introShown;
	private static boolean infoSeen;
	public static byte defaultTheme;
	public static boolean paused;
	private static String[] menuStrings;
	public static Font font;
	private static byte[] levelData;
	public static byte fontHeight;
	public static byte lineHeight;
	private static int[] scoreTable;
	private static byte menuVariant;
	private static byte[][] byteMatrix;
	private static byte[] menuIndexA;
	private static byte[] menuIndexB;
	private static byte[] levelTitles;
	private static Sprite logoSprite;
	private static boolean confirmPending;
	private static boolean hasWeapons;
	private static Sprite titleSprite;
	private static Image bufferImage;
	static boolean forceRefresh;
	private static boolean needsRefresh;
	private boolean firstPlay = true;
	private String introText = "Ti\u00eau di\u1ec7t \u0111\u1ed9i kia, s\u1ed1 l\u01b0\u1ee3ng quy\u1ebft \u0111\u1ecbnh th\u1eafng b\u1ea1i. (R\u1ea5t vui !)                \n";
	public static byte themeIndex;
	private static boolean autoAim;
	public boolean exitRequested2;
	private static String[] scoreNames;
	private static String[] labels;
	private static long[] scoresA;
	private static boolean hasSaveData;
	public static byte mapIndex;
	public static byte menuCursorY;
	public static byte currentSlot;
	public static GameCanvas controller;
	public static byte hpLevel;
	private static byte currentLevel;
	private static String helpText;
	public static int coinsEarned;
	private static Sprite backgroundSprite;
	public static boolean blink;
	public static long lastBlinkTime;
	private static boolean fadeDone;
	private static long elapsedTime;
	private static byte firstItemIndex;
	private static byte hpMax;
	private static byte attackPower;
	private static byte defensePower;
	private static byte fifthItemIndex;
	private static byte creditsIndex;
	private static byte exitIndex;
	private static byte eighthItemIndex;
	private static boolean animationsReady;
	private static boolean animDone;
	private static boolean pendingFlag;
	private static String altLabel;
	private static String altTitle;
	private static byte[] frameData;
	private static int[] levelTable;
	private static int labelCount;
	private static boolean hasName;
	private static long bestTimeA;
	private static long bestTimeB;
	private static boolean pulseState;
	private boolean pendingEnd;
	public static int screenWidth;
	public static int screenHeight;
	public byte state = SCREEN_INTRO_LOGO;

	///////// particles
	private short particleX[];
	private byte particleLife[];
	private byte particleSpeed[];
	private byte particleDrift[];
	private boolean introStarted;
	private int minSpawn = 5;
	private int spawnCount = 1;

	// menu
	public byte margin = 20;
	public boolean hasMenuBackground;
	private byte itemKinds[];
	private String itemTexts[];
	private String itemLines[][];
	private Sprite extraSprites[];
	private int itemHeights[];
	private byte currentMenu = -1;
	private byte itemCount;
	private int scrollBase;
	private int lastVisibleItem;
	private int currentRow;
	private int cursor2;
	private int cursorBase;
	private int highlightY;
	private boolean listMode;
	private int itemsPerPage;
	private int cycleLength;
	private int pageNumber;
	private String pageTitle;
	private boolean isTextPage;
	private int textWidth;

	// story screen
	private byte flowState = 0;
	private int fadeAlpha;
	private int fadeLevelB;
	private long lastCharTime;
	private String fullText;
	private String typedText = "";
	private char currentChar = ' ';
	private byte[] lineDelays;
	private String lines[];
	private int lineIndex;
	private boolean typing;
	private long nowTime;
	private int fadeSteps;
	private int fadeTarget;
	private long lastFadeTime;
	private boolean fadeFinished = true;
	private int slideOffset;
	private byte slideDir = 1;
	private boolean sliding = true;
	private long lastSlideTime;
	private Sprite currentSprite;
	private static int savedCoins;
	private int fadeLevels[] = new int[5];

	/**
	 * particleX stores an interleaved x,y pair per particle, so it is twice the size of the other
	 * arrays.
	 */
	public final void allocSpriteArrays(int size) {
		particleX = new short[size << 1];
		particleLife = new byte[size];
		particleSpeed = new byte[size];
		particleDrift = new byte[size];
	}

	public void update() {
		long timestamp = System.currentTimeMillis();
		updateTimers();

		if (exiting) {
			currentScreen.exit();
			return;
		}

		// In state 3, key bit 0x40 opens Menu.url and then destroys the MIDlet; key bit 0x80 only
		// destroys it.
		if (state == 3) {
			if ((GameCanvas.keyState & 0x40) != 0) {
				try {
					System.out.println(new StringBuffer().append("url = ").append(Menu.url).toString());
					Main.instance.platformRequest(Menu.url);
					Main.instance.notifyDestroyed();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if ((GameCanvas.keyState & 0x80) != 0) {
				Main.instance.notifyDestroyed();
			}
		}

		if (state == 1) {
			return;
		}

		if (state != SCREEN_INTRO_LOGO && state != SCREEN_INTRO_TEXT) {
			if (state == SCREEN_GAME) {
				processInput();
				updateParticles(false);
				pendingEnd = true;
			}

			if (state == SCREEN_LOADING) {
				boolean finished = false;
				if (nowTime - lastBlinkTime > 200L) {
					lastBlinkTime = nowTime;
					blink = !blink;
				}
				exitRequested2 = false;
				nowTime += (long) GameCanvas.frameDelay;

				if (sliding && nowTime - lastSlideTime > 50L) {
					lastSlideTime = nowTime;
					// The increment is overwritten at once, so slideOffset is always -1 here and
					// the branch below always runs; the half-height clamp further down is never
					// reached in this path.
					slideOffset += slideDir;
					slideOffset = -1;
					if (slideOffset <= 0) {
						sliding = false;
						slideOffset = -1;
						if (flowState == 1) {
							controller.currentScene = new MenuScreen((byte) -1, (byte) 0);
						} else if (flowState == 2) {
							flowState = 3;
							lines = SceneNode.wrapText(SceneNode.getText(224), screenWidth - 20, font);
							startTyping(lines[0]);
							typing = true;
							int count = lines.length;
							lineDelays = new byte[count];
							for (int i = 0; i < count; i++) {
								lineDelays[i] = -1;
								// a line starting with "$NN" carries a one-based index
								if (lines[i].length() > 3) {
									String digits = lines[i].substring(1, 3);
									if (lines[i].charAt(0) == '$') {
										lineDelays[i] = (byte) (Integer.parseInt(digits) - 1);
										lines[i] = lines[i].substring(3);
									}
								}
							}
						} else if (flowState == 4) {
							finished = true;
						}
					} else if (slideOffset >= currentSprite.height >> 1) {
						slideOffset = currentSprite.height >> 1;
						sliding = false;
						slideDir = -1;
					}
				}

				if (nowTime - lastFadeTime > 70L && !fadeFinished) {
					lastFadeTime = nowTime;
					fadeSteps--;
					if (fadeSteps <= fadeTarget) {
						fadeFinished = true;
						sliding = true;
					}
				}

				if (typing) {
					int fullLength = fullText.length();
					int typedLength = typedText.length();
					long sinceChar = nowTime - lastCharTime;
					if (fullLength != typedLength) {
						if (sinceChar > 130L) {
							lastCharTime = nowTime;
							typedText = new StringBuffer().append(typedText).append(fullText.charAt(typedLength)).toString();
						}
						if (fullText.charAt(typedLength) == ' ') {
							currentChar = ' ';
						} else {
							// While a character is pending, a random lowercase letter from 'a' to
							// 'y' is shown in its place. Spaces are kept as they are.
							currentChar = (char) (97 + (char) Anim.nextInt(25));
						}
						// Maps the time since the last typed character onto 0..255 over the 130 ms
						// typing interval, so 65 ms gives 128. The clamps cover a negative gap or
						// a gap longer than one interval.
						fadeLevelB = ((int) sinceChar << 8) / 130;
						if (fadeLevelB < 0) {
							fadeLevelB = 0;
						}
						if (fadeLevelB > 255) {
							fadeLevelB = 255;
						}
						fadeAlpha = 255;
					} else {
						currentChar = ' ';
						if (sinceChar > 2000L) {
							fadeAlpha = 0;
							if (++lineIndex == lines.length) {
								typing = false;
								currentSprite = null;
								showStory(225);
								flowState = 4;
								finished = true;
							} else {
								startTyping(lines[lineIndex]);
							}
						} else {
							// After a line is fully typed, alpha fades linearly from 255 to 0 over
							// 2000 ms (1000 ms gives 127). After that the next line starts, or the
							// story ends when lineIndex reaches lines.length.
							fadeAlpha = 255 - ((int) sinceChar << 8) / 2000;
							if (fadeAlpha < 0) {
								fadeAlpha = 0;
							}
							if (fadeAlpha > 255) {
								fadeAlpha = 255;
							}
						}
					}
				}

				// Key bit 0x2000 or the end of the story leaves the screen. The key state is
				// cleared first so the same press is not handled again by the next scene.
				if ((GameCanvas.keyState & 0x2000) != 0 || finished) {
					GameCanvas.keyState = 0;
					switch (flowState) {
					case 1:
						logoSprite = null;
						controller.currentScene = new MenuScreen((byte) -1, (byte) 0);
						return;
					case 2:
					case 3:
					case 4:
						controller.currentScene = new MenuScreen((byte) 2, (byte) 0);
						startGame(DeviceInfo.mode == 1);
						break;
					default:
						break;
					}
				}
			}
			return;
		}

		if (needsRefresh || MenuScreen.forceRefresh) {
			refreshState();
		}

		// The first pass replaces this scene with menu 1 and carries exitRequested2 over. Later
		// passes wait 2000 ms, then drop the intro sprite, force a repaint and switch to the main
		// menu with looping music.
		if (introStarted) {
			if (!autoAim) {
				autoAim = true;
				MenuScreen ms;
				(ms = new MenuScreen((byte) 1)).exitRequested2 = exitRequested2;
				controller.currentScene = ms;
				return;
			}

			if (!fadeDone) {
				if (elapsedTime == 0L) {
					elapsedTime = timestamp;
				}
				if (timestamp - elapsedTime > 2000L) {
					fadeDone = true;
					return;
				}
			} else {
				backgroundSprite = null;
				Sprite.cache[77] = null;
				GameCanvas.keyState = 0;
				controller.currentScene.state = 1;
				GameCanvas.repaintNow();
				controller.currentScene = new MenuScreen((byte) 2, (byte) 0);
				controller.bgmSound.play("menu", "midi", (byte) -1, true, (byte) 0);
			}
		}
	}

	/**
	 * A dead particle (life 0) respawns at a random position with life 127 and a speed of 5..9.
	 * With drift enabled, it gets spawnCount * (minSpawn..2*minSpawn-1). The guard keeps nextInt
	 * from receiving 0. A live particle moves left by its drift and loses speed each call until
	 * its life reaches 0.
	 */
	public final void updateParticles(boolean enable) {
		int len = particleLife.length;
		for (int i = 0; i < len; i++) {
			if (particleLife[i] == 0) {
				if (minSpawn == 0) {
					minSpawn = 1;
					spawnCount = 0;
				}
				particleLife[i] = 127;
				particleX[i << 1] = (short) Anim.nextInt(screenWidth);
				particleX[(i << 1) + 1] = (short) Anim.nextInt(screenHeight);
				particleSpeed[i] = (byte) (Anim.nextInt(5) + 5);
				particleDrift[i] = enable ? (byte) (spawnCount * (Anim.nextInt(minSpawn) + minSpawn)) : (byte) 0;
			} else {
				particleX[i << 1] -= particleDrift[i];
				particleLife[i] -= particleSpeed[i];
				if (particleLife[i] < 0) {
					particleLife[i] = 0;
				}
			}
		}
	}

	public final void initMenu(byte menuId, boolean forced) {
		System.out.println(new StringBuffer().append("menu_init: ").append(menuId).append(" :: ").append(forced).toString());

		textWidth = screenWidth - 40;
		// Number of text lines that fit between the margins and two header rows. If this is 0, the
		// page divisions in showTextPage throw.
		itemsPerPage = (screenHeight - 2 * margin - 2 * (fontHeight + 4)) / lineHeight;

		if (DeviceInfo.owner == this)
			itemsPerPage = itemsPerPage;

		listMode = false;
		isTextPage = false;
		// Cursor, scroll base and highlight of the menu being left are saved in frameData (two
		// bytes per menu id) and levelTable. A forced init restores them further down, so the
		// arrays must be sized for the largest menu id, 36.
		if (!forced && (currentMenu != -1)) {
			// remember cursor and scroll state of the menu being left
			frameData[(currentMenu << 1)] = (byte) cursor2;
			frameData[(currentMenu << 1) + 1] = (byte) cursorBase;
			levelTable[currentMenu] = highlightY;
		}
		setMenuFlags(false, false);

		itemKinds = new byte[20];
		itemTexts = new String[20];
		extraSprites = new Sprite[20];
		itemHeights = new int[20];
		itemLines = new String[20][];
		// itemCount starts at -1 because every add* helper pre-increments it before writing. After
		// the switch it is incremented once more, so it becomes the number of rows. The row arrays
		// hold 20 entries, so a menu may add at most 20 rows.
		itemCount = -1;
		currentRow = 0;
		labelCount = 0;
		menuVariant = -1;

		switch (menuId) {
		case 0:
			menuVariant = 0;
			if (hasMenuBackground) {
				initLists(true, true, true, 4);
				cursorRow = 4;
				currentRow = 4;
				firstItemIndex = 0;
				hpMax = 2;
				attackPower = 3;
				defensePower = 1;
				fifthItemIndex = 4;
				creditsIndex = 5;
				setMenuFlags(true, true);
				break;
			}
			if (Menu.extraLevels) {
				initLists(true, true, true, 8);
				cursorRow = 1;
				firstItemIndex = 0;
				hpMax = 1;
				eighthItemIndex = 2;
				attackPower = 3;
				defensePower = 4;
				fifthItemIndex = 5;
				creditsIndex = 6;
				exitIndex = 7;
			} else {
				initLists(true, true, true, 7);
				cursorRow = 1;
				firstItemIndex = 0;
				hpMax = 1;
				attackPower = 2;
				defensePower = 3;
				fifthItemIndex = 4;
				creditsIndex = 5;
				exitIndex = 6;
			}
			setMenuFlags(false, false);
			break;
		case 1:
			if (currentLevel > 0)
				hasWeapons = true;

			initLists(true, true, true, 2);
			cursorRow = 2;
			firstItemIndex = 0;
			hpMax = 1;
			setMenuFlags(true, true);
			break;
		case 2:
			for (int i = 0; i < 5; i++) {
				fadeLevels[i] = GameCanvas.baseOffset + i * 20;
			}
			setMenuFlags(true, true);
			break;
		case 3:
			setMenuFlags(true, true);
			break;
		case 4:
			addItemById(levelTitles[currentSlot]);
			addSpacer(true);
			firstItemIndex = addLabelById(72);
			addSpacer(true);
			hpMax = addLabelById(73);
			attackPower = addLabelById(74);
			defensePower = addLabelById(75);
			setMenuFlags(true, true);
			break;
		case 5:
			addItemById(73);
			addSpacer(true);
			addItemById(menuIndexB[currentSlot]);
			hpMax = addLabelById(getMenuIndex(false));
			itemKinds[hpMax] = GT_ENABLED;
			addSpacer(false);
			addItemById(80);
			attackPower = addLabelById(getMenuIndex(true));
			itemKinds[attackPower] = GT_ENABLED;
			setMenuFlags(true, true);
			break;
		case 6:
			addTextItem(SceneNode.getText(74));
			addSpacer(true);
			hpMax = addLabel("");
			itemKinds[hpMax] = GT_ENABLED;
			addSpacer(true);
			addSpacer(false);
			attackPower = addListItem((String[]) null);
			updateLabels();
			setMenuFlags(true, true);
			break;
		case 7:
			addItemById(75);
			addSpacer(true);
			hpMax = addLabelById(92);
			attackPower = addLabelById(93);
			setMenuFlags(true, true);
			break;
		case 8:
			addItemById(92);
			addSpacer(true);
			hpMax = addLabel(getPlayerName(true));
			attackPower = addLabel(getLevelLabel(1, true));
			setMenuFlags(true, true);
			break;
		case 9:
			addItemById(93);
			addSpacer(true);
			hpMax = addLabel(getLevelLabel(2, true));
			attackPower = addLabel(getLevelLabel(3, true));
			setMenuFlags(true, true);
			break;
		case 10:
			setMenuFlags(true, true);
			break;
		case 11:
			showMessageKey(Sprite.key, 56, false);
			updateStatusLabel();
			break;
		case 12:
			showMessageKey(Menu.menuTexts, 61, false);
			break;
		case 13:
			addItemById(58);
			addItemById(99);
			if (hasName) {
				firstItemIndex = addLabel(getPlayerName(false));
			} else {
				firstItemIndex = addLabel(helpText);
			}
			hpMax = addLabelById(100);
			setMenuFlags(false, true);
			break;
		case 14:
			addItemById(100);
			firstItemIndex = addLabel("");
			itemKinds[firstItemIndex] = GT_ENABLED;
			addSpacer(true);
			// empty sprite row
			itemCount++;
			itemKinds[itemCount] = GT_DISABLED;
			extraSprites[itemCount] = null;
			attackPower = itemCount;
			defensePower = addTextItem("");
			updateItemLabels();
			setMenuFlags(true, true);
			break;
		case 15:
			// quit confirm
			if (hasMenuBackground) {
				addTextItem("X\u00e1c nh\u1eadn tr\u1edf v\u1ec1 menu ch\u00ednh ?");
				break;
			}
			if (gameMode == 1) {
				confirmPending = false;
				loadProgress();
				coinsEarned = savedCoins;
				themeIndex = defaultTheme;
				// hpLevel is the current level capped at 15. Menu 16 compares hpLevel + 1 with 16
				// to pick its text.
				if ((hpLevel = currentLevel) > 15) {
					hpLevel = 15;
				}
				Anim.reset();
				controller.currentScene = new MenuScreen((byte) 1, (byte) 0);
				break;
			}
			addTextItem("X\u00e1c nh\u1eadn tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i ?");
			setMenuFlags(true, true);
			break;
		case 16:
			if (DeviceInfo.mode != 1) {
				if (hpLevel + 1 < 16) {
					addItemById(113);
				} else {
					addTextItem("Ch\u00fac m\u1eebng qua c\u1eeda");
				}
				addSpacer(false);

				String s1 = new StringBuffer().append(SceneNode.getText(109)).append(' ').toString();
				long totalUsage;
				String ratioText;
				// A zero total would make the division below throw, so that case prints "0.0%"
				// directly.
				if ((totalUsage = Anim.sizeOf(false)) == 0L) {
					ratioText = new StringBuffer().append(s1).append("0.0%").toString();
				} else {
					// percentage in 22.10 fixed point
					long ratio = (100L * Anim.sizeOf(true) << 10) / totalUsage;
					long whole = ratio >> 10;
					String s2 = new StringBuffer().append(s1).append(whole).append(".").toString();
					String fraction = new StringBuffer().append("").append(100L * (ratio - (whole << 10)) >> 10).toString();
					// A one-digit fraction gets a leading zero, so 5 hundredths shows as ".05" and
					// not ".5".
					if (fraction.length() < 2) {
						s2 = new StringBuffer().append(s2).append('0').toString();
					}
					ratioText = new StringBuffer().append(s2).append(fraction).append('%').toString();
				}
				addTextItem(ratioText);
				addTextItem(new StringBuffer().append(SceneNode.getText(110)).append(' ').append(DeviceInfo.formatValue(DeviceInfo.scoreType)).toString());
				addTextItem(new StringBuffer().append(SceneNode.getText(111)).append(' ').append(Anim.prefix).toString());
				addTextItem(new StringBuffer().append(SceneNode.getText(112)).append(' ').append(Anim.suffix + Anim.prefix).toString());
				firstItemIndex = addLabelById(128);
				break;
			}
			firstPlay = false;
			addItemById(123);
			addListItem(SceneNode.wrapText(SceneNode.getText(DeviceInfo.variant == 0 ? 114 : 115), screenWidth - 20, font));
			firstItemIndex = addLabelById(128);
			addSpacer(true);
			break;
		case 17:
			currentRow = 2;
			setMenuFlags(true, true);
			break;
		case 18:
			infoSeen = true;
			hasSaveData = false;
			// Skips seven row slots without setting their kinds, so they stay at 0 (GT_DISABLED)
			// with null sprites.
			itemCount += 7;
			if (introShown) {
				setMenuFlags(true, true);
			} else {
				setMenuFlags(true, false);
			}
			introShown = false;
			break;
		case 19:
			showTextPage(altTitle, altLabel, pendingFlag);
			break;
		case 20:
			setMenuFlags(true, true);
			break;
		case 31:
			addTextItem("X\u00e1c nh\u1eadn c\u1ea7n h\u01b0\u1edbng d\u1eabn ?");
			setMenuFlags(true, true);
			break;
		case 32:
			// weapon select
			int weaponCount;
			// With a secondary weapon, five images are loaded and weaponStart is 0. Otherwise six
			// are loaded and weaponStart is 5. Images that fail to load stay null in flagImages.
			if ((weaponCount = gameState.hasSecondary ? 5 : 6) == 5) {
				this.weaponStart = 0;
				weaponOffset = 1;
			} else {
				this.weaponStart = 5;
				weaponOffset = 0;
			}
			firstItemIndex = 0;
			hpMax = 1;
			for (int wpIdx = 0; wpIdx < weaponCount; wpIdx++) {
				try {
					flagImages[wpIdx] = Image.createImage(new StringBuffer().append("/weapon_").append(wpIdx + 1)
							.append(".png").toString());
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			setMenuFlags(true, true);
			break;
		case 34:
			setMenuFlags(true, true);
			break;
		case 35:
			setMenuFlags(true, true);
			break;
		case 36:
			setMenuFlags(true, true);
			break;
		default:
			break;
		}
		cursor2 = 0;
		currentMenu = menuId;

		itemCount++;
		lastVisibleItem = itemCount;

		// Height left for selectable rows after sprites, text blocks (4 px padding each) and
		// spacers (12 px each) are subtracted. scrollBase is how many rows of fontHeight + 4 fit
		// in it.
		int availableHeight = screenHeight - 2 * (margin + 6);
		for (int i = 0; i < itemCount; i++) {
			if (itemKinds[i] == GT_DISABLED) {
				if (extraSprites[i] != null) {
					availableHeight -= extraSprites[i].height + 8;
				}
			} else if (itemKinds[i] == GT_TEXT) {
				if (!isTextPage) {
					if (itemLines[i] != null) {
						availableHeight -= itemLines[i].length * lineHeight;
					} else {
						availableHeight -= lineHeight;
					}
					availableHeight -= 4;
				}
			} else if (itemKinds[i] != GT_SPACER && itemKinds[i] != GT_BAR) {
				currentRow++;
				// cursor2 is 0 here, so lastVisibleItem becomes the index of the first selectable
				// row. The loop below sums the heights above it to place the highlight.
				if (cursor2 + 1 == currentRow) {
					lastVisibleItem = i;
				}
			} else {
				availableHeight -= 12;
			}
		}
		scrollBase = availableHeight / (fontHeight + 4);
		cursorBase = cursor2;
		animateRows(true);
		highlightY = margin;
		for (int i = 0; i < lastVisibleItem; i++) {
			if (itemKinds[i] == GT_DISABLED) {
				if (extraSprites[i] != null) {
					highlightY += extraSprites[i].height + 4;
				}
			} else if (itemKinds[i] == GT_TEXT) {
				highlightY += lineHeight + 4;
			} else {
				highlightY += fontHeight + 4;
			}
		}
		// A forced init overwrites the freshly computed cursor state with the values saved when
		// this menu was last left.
		if (forced) {
			cursor2 = frameData[(menuId << 1)];
			cursorBase = frameData[(menuId << 1) + 1];
			highlightY = levelTable[menuId];
		}
		// 127 marks every row height as not yet measured.
		for (int i = 0; i < itemHeights.length; i++) {
			itemHeights[i] = 127;
		}
	}

	private static void setMenuFlags(boolean ready, boolean done) {
		animationsReady = ready;
		animDone = done;
	}

	private void showMessageKey(String s, int titleId, boolean b) {
		showTextPage(s, SceneNode.getText(titleId), false);
	}

	private void showTextPage(String s, String title, boolean b) {
		isTextPage = true;

		String lines[] = SceneNode.wrapText(s, textWidth, font);
		// Ceiling division: 25 wrapped lines with 10 per page give 3 pages. A multi-page text gets
		// a selectable page label; a single page gets a plain text row.
		int totalPages = lines.length / itemsPerPage;
		if (totalPages * itemsPerPage < lines.length) {
			totalPages++;
		}
		if (totalPages > 1) {
			firstItemIndex = addLabel("");
			itemKinds[firstItemIndex] = GT_ENABLED;
		} else {
			firstItemIndex = addTextItem("");
		}
		setMenuFlags(b, !b);
		addSpacer(false);

		pageNumber = 0;
		cycleLength = lines.length / itemsPerPage;
		if (cycleLength * itemsPerPage < lines.length) {
			cycleLength++;
		}
		itemCount++;
		itemKinds[itemCount] = GT_TEXT;
		itemLines[itemCount] = lines;
		pageTitle = title;
		attackPower = itemCount;
		updateStatusLabel();
	}

	private static byte getMenuIndex(boolean pos) {
		if (pos)
			return menuIndexA[mapIndex];
		return byteMatrix[currentSlot][menuCursorY];
	}

	private byte addListItem(String[] items) {
		itemCount++;
		itemKinds[itemCount] = GT_TEXT;
		itemLines[itemCount] = items;
		return itemCount;
	}

	private byte addItemById(int resource) {
		return addTextItem(SceneNode.getText(resource));
	}

	private byte addTextItem(String s) {
		itemCount++;
		itemKinds[itemCount] = GT_TEXT;
		itemTexts[itemCount] = s;
		return itemCount;
	}

	private byte addLabelById(int resource) {
		return addLabel(SceneNode.getText(resource));
	}

	private byte addLabel(String s) {
		itemCount++;
		itemKinds[itemCount] = GT_LABEL;
		itemTexts[itemCount] = s;
		labelCount++;
		return itemCount;
	}

	private byte addSpacer(boolean bar) {
		itemCount++;
		itemKinds[itemCount] = bar ? GT_BAR : GT_SPACER;
		return itemCount;
	}

	/**
	 * Both timers toggle every 500 ms. bestTimeB is offset 250 ms while bestTimeA is still 0, so
	 * it runs half a period out of phase. The blink toggles every 200 ms.
	 */
	public static void updateTimers() {
		long currentFrame = System.currentTimeMillis();

		if (bestTimeA == 0L) {
			bestTimeB = currentFrame + 250L;
		}
		if (currentFrame - bestTimeA > 500L) {
			bestTimeA = currentFrame;
			pulseState = !pulseState;
		}
		if (currentFrame - bestTimeB > 500L) {
			bestTimeB = currentFrame;
		}
		if (currentFrame - lastBlinkTime > 200L) {
			lastBlinkTime = currentFrame;
			blink = !blink;
			animTick = -animTick;
		}
	}
}
