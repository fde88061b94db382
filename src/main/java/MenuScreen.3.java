import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import lib.TextBox;

public class MenuScreen implements Runnable, CommandListener {

  public static Menu mainMenu;
  public static Menu levelScreen;
  public static Menu playScreen;
  public static Menu helpScreen;
  public static Menu gameState;
  public static Menu currentScreen2;
  public boolean exiting;
  private Image[] flagImages = new Image[6];
  private int buttonCount;
  public int columnOffset;
  private int columnCount;
  private int selectedOption;
  private static boolean initialized;
  private static boolean animationsReady;
  private static int animTick2;
  private int animTick;
  private static String[] labels;
  private static int extraEntry;
  private static int counter;
  private static boolean introShown;
  public static byte defaultTheme;
  public static boolean paused;
  private static boolean dialogOpen;
  public static boolean creditsRequested;
  public static boolean closeDataStream;
  public static Font font;
  private static byte[] frameSequence;
  private static int[] frameIds;
  private static String[] emptyLabels;
  private static byte[][] byteMatrix;
  private static byte[] valueNames;
  private static byte[] mapIds;
  private static boolean confirmPending;
  private static boolean hasWeapons;
  private boolean clickLocked = false;
  private static Sprite cursorSprite;
  private static int currentLevel2;
  private static int innerPage;
  static boolean optionFlag;
  static int halfWidth;
  static int savedLevel;
  private int hintCount = 0;
  private boolean firstPlay = true;
  private boolean hardMode = false;
  private boolean noRoleSelected = false;
  private boolean showDetails = false;
  private int selectedRow = 0;
  private int hoverRow = 0;
  private int scrollOffset = 0;
  private int sideOffset = 0;
  private int selectedSlotRow = 0;
  private int slotCount = 0;
  private int slotCursor = 0;
  private boolean gridOpen = false;
  private int gridIndex = 0;
  private int gridColumn = 0;
  private int gridAnchor = 0;
  private int gridValueA = 0;
  private int gridValueB = 0;
  private int gridValueC = 0;
  private boolean listOpen = false;
  private int listIndex = 0;
  private int colorRowTarget = 0;
  private int listAnchor = 0;
  private int listSavedA = 0;
  private int listSavedB = 0;
  static boolean gameFinished;
  static byte savedChoice;
  private Image backgroundImage;
  private Image help1Image;
  public static byte currentTheme;
  public static byte mapIndex;
  public static byte menuCursorY;
  public static byte currentSlot;
  public static byte[] keyBuffer;
  private static byte[][] keyBuffers;
  public static GameCanvas controller;
  private static byte colorR;
  public static byte hpLevel;
  private static byte currentLevel;
  private static String helpText;
  public static int coinsEarned;
  private static byte firstItemIndex;
  private static byte hpMax;
  private static byte attackPower;
  private static byte defensePower;
  private static byte fifthItemIndex;
  private static byte creditsIndex;
  private static byte exitIndex;
  private static byte eighthItemIndex;
  private static boolean animDone;
  private static boolean pendingFlag;
  private static String altLabel;
  private static String altTitle;
  private static byte difficultyLevel;
  private static boolean hasSound;
  private static byte lastSlot;
  private static byte pendingLevel;
  private static TextBox inputBox;
  private static boolean hasName;
  private static Command okCommand;
  private static Command cancelCommand;
  private static int frameIndex;
  private static SceneNode themeList;
  private static boolean cheatActive;
  private byte editSlot;
  public boolean hasMenuBackground;
  private byte[] itemKinds;
  private String[] itemTexts;
  private String[][] itemLines;
  private Sprite[] extraSprites;
  private byte currentMenu = -1;
  private byte itemCount;
  private int scrollBase;
  private int currentRow;
  private int cursor2;
  private int cursorBase;
  private int highlightY;
  private int scrollTarget;
  private int scrollLimit = 50;
  private int scrollStep;
  private int cycleLength;
  private int pageNumber;
  private int textWidth;
  private boolean scoreSet2;
  private int offsetY;
  private static int savedCoins;
  private static int[] keyCodes;
  private static String[] cheatCodes;
  private static StringBuffer logBuffer;
  private int[] holdTimers;
  private int[] holdStates;
  private int[] holdCounts;
  private int[] fadeLevels = new int[5];

  public final void processInput() {
      // The first call opens menu 0.
      if (this.currentMenu == -1) {
          initMenu((byte) 0, false);
      }
      if (this.currentMenu == 2) {
          // Each fade level drops by 6 per call and is clamped at 0.
          for (int i = 0; i < 5; i++) {
              if (this.fadeLevels[i] > 0) {
                  this.fadeLevels[i] -= 6;
              } else {
                  this.fadeLevels[i] = 0;
              }
          }
      }
      if (this.currentMenu == 18) {
          // The credits text scrolls up 4 pixels per call.
          this.offsetY -= 4;
      }
      // The key bits are copied here once per call. GameCanvas.keyState is cleared further down,
      // but later checks in this same call still read the copy.
      int keys = GameCanvas.keyState;
      if (this.currentMenu == 20) {
          if ((keys & 2) != 0) {
              // Each page has levels 0..3. Stepping past either end flips innerPage and enters the
              // other page from its far end.
              if (currentLevel2 > 0) {
                  currentLevel2--;
              } else {
                  if (innerPage == 0) {
                      innerPage = 1;
                  } else {
                      innerPage = 0;
                  }
                  currentLevel2 = 3;
              }
          } else if ((GameCanvas.keyState & 4) != 0) {
              if (currentLevel2 < 3) {
                  currentLevel2++;
              } else {
                  if (innerPage == 0) {
                      innerPage = 1;
                  } else {
                      innerPage = 0;
                  }
                  currentLevel2 = 0;
              }
          } else if ((keys & 32) != 0) {
              switch (innerPage) {
                  case 0:
                      halfWidth = currentLevel2;
                      break;
                  case 1:
                      savedLevel = currentLevel2;
                      break;
                  default:
                      break;
              }
              // Volume is level * 30, which gives 0, 30, 60 or 90 for levels 0..3.
              if (PanelState.musicRowSelected) {
                  controller.bgmSound.setVolume(halfWidth * 30, false);
              } else {
                  controller.sfxSound.setVolume(savedLevel * 30, false);
              }
          }
          // The music row flag follows innerPage on every call, not only on a key press.
          if (innerPage == 0) {
              PanelState.musicRowSelected = true;
          } else {
              PanelState.musicRowSelected = false;
          }
          // Leaving resets the page and level, so this screen reopens on page 0 at level 0.
          if ((keys & 64) != 0) {
              innerPage = 0;
              currentLevel2 = 0;
              initMenu((byte) 0, true);
              GameCanvas.keyState = 0;
              return;
          } else if ((keys & 128) != 0) {
              innerPage = 0;
              currentLevel2 = 0;
          }
          GameCanvas.keyState = 0;
          // digit keys typed here are collected and compared against the cheat codes
          if (keys != 0) {
              int digit = -1;
              for (int i = 0; i < keyCodes.length; i++) {
                  if (keys == keyCodes[i]) {
                      digit = i;
                  }
              }
              if (digit != -1) {
                  logBuffer.append((char) (digit + 48));
                  GameCanvas.keyState = 0;
                  boolean possibleMatch = false;
                  String typed = logBuffer.toString();
                  for (int i = 0; i < cheatCodes.length; i++) {
                      // The buffer is kept while its length does not exceed some code's length,
                      // even if it is not a prefix of that code. It is cleared once it is longer
                      // than every code, or when a key that is not a digit arrives.
                      if (typed.length() <= cheatCodes[i].length()) {
                          possibleMatch = true;
                          if (typed.equals(cheatCodes[i])) {
                              if (i == 0) {
                                  paused = true;
                              } else if (i == 1) {
                                  dialogOpen = true;
                                  cheatActive = true;
                                  setDialogOpen(true);
                              } else if (i == 2) {
                                  creditsRequested = true;
                              } else if (i == 3) {
                                  closeDataStream = true;
                              }
                          }
                      }
                  }
                  if (!possibleMatch) {
                      logBuffer = new StringBuffer();
                  }
              } else {
                  logBuffer = new StringBuffer();
              }
          }
      }
      // hintCount moves only while the cursor is on row 2. Outside hard mode it stops at 2, and
      // only after the first play. In hard mode it stops at 3, and reaching 3 sets noRoleSelected.
      if ((keys & 4) != 0) {
          if (!this.hardMode) {
              if (!this.firstPlay && this.cursor2 == 2 && this.hintCount < 2) {
                  this.hintCount++;
              }
          } else {
              if (this.cursor2 == 2 && this.hintCount < 3) {
                  this.hintCount++;
              }
              if (this.hintCount == 3) {
                  this.noRoleSelected = true;
              }
          }
          if (this.cursor2 != this.currentRow - 1) {
              this.cursor2++;
          }
          GameCanvas.keyState = 0;
          // The visible window runs from cursorBase to cursorBase + scrollBase. It moves one row
          // at a time to keep cursor2 inside it.
          if (this.cursor2 > this.cursorBase + this.scrollBase) {
              this.cursorBase++;
          }
          // Each menu caps its own last row. For example, menu 0 stops at 3, and menus 1 and 17
          // stop at 1.
          if (this.cursor2 > 1 && this.currentMenu == 1) {
              this.cursor2 = 1;
          } else if (this.cursor2 > 3 && this.currentMenu == 0) {
              this.cursor2 = 3;
          } else if (this.cursor2 > 1 && this.currentMenu == 17) {
              this.cursor2 = 1;
          } else if (this.cursor2 > 2 && this.currentMenu == 10) {
              this.cursor2 = 2;
          } else if (this.cursor2 > 2 && this.currentMenu == 2) {
              this.cursor2 = 2;
          } else if (this.cursor2 > 2 && this.currentMenu == 3) {
              this.cursor2 = 2;
          } else if (this.cursor2 > 2 && this.currentMenu == 34) {
              this.cursor2 = 2;
          } else if (this.cursor2 > 2 && this.currentMenu == 35) {
              this.cursor2 = 2;
          }
          // Menu 32 moves between columns 0..5 along fixed paths. When helpScreen is unlocked,
          // lastColumn is 4, so column 5 is skipped. columnCount is set together with columnOffset
          // so the two stay paired.
          if (this.currentMenu == 32) {
              int lastColumn = helpScreen.unlocked ? 4 : 5;
              if (this.columnOffset == 0) {
                  this.columnCount = 3;
                  this.columnOffset = 2;
              } else if (this.columnOffset == 1) {
                  this.columnCount = 0;
                  this.columnOffset = 3;
              } else if (this.columnOffset == 2) {
                  this.columnCount = 1;
                  this.columnOffset = 4;
              } else if (this.columnOffset == 3) {
                  if (lastColumn == 4) {
                      this.columnCount = 1;
                      this.columnOffset = 0;
                  } else {
                      this.columnCount = 0;
                      this.columnOffset = 5;
                  }
              } else if (this.columnOffset == 4) {
                  this.columnCount = 1;
                  this.columnOffset = 0;
              } else if (this.columnOffset == 5) {
                  this.columnCount = 2;
                  this.columnOffset = 1;
              }
          }
      }
      if ((keys & 2) != 0) {
          if (this.currentMenu == 32) {
              int lastColumn = helpScreen.unlocked ? 4 : 5;
              if (this.columnOffset == 0) {
                  this.columnCount = 1;
                  this.columnOffset = 4;
              } else if (this.columnOffset == 1) {
                  if (lastColumn == 4) {
                      this.columnCount = 1;
                      this.columnOffset = 0;
                  } else {
                      this.columnCount = 0;
                      this.columnOffset = 5;
                  }
              } else if (this.columnOffset == 2) {
                  this.columnCount = 1;
                  this.columnOffset = 0;
              } else if (this.columnOffset == 3) {
                  this.columnCount = 2;
                  this.columnOffset = 1;
              } else if (this.columnOffset == 4) {
                  this.columnCount = 3;
                  this.columnOffset = 2;
              } else if (this.columnOffset == 5) {
                  this.columnCount = 0;
                  this.columnOffset = 3;
              }
          }
          // Up on row 0 lowers hintCount again, and any value under 3 clears noRoleSelected. This
          // keeps the flag in step with the counter.
          if (this.cursor2 == 0) {
              if (this.hintCount > 0) {
                  this.hintCount--;
              }
              if (this.hintCount < 3) {
                  this.noRoleSelected = false;
              }
          }
          if (this.cursor2 != 0) {
              this.cursor2--;
          }
          GameCanvas.keyState = 0;
          if (this.cursor2 < this.cursorBase) {
              this.cursorBase--;
          }
      }
      if (this.currentMenu == 10) {
          if ((keys & 96) != 0) {
              GameCanvas.keyState = 0;
              // The stored value is the cursor row plus hintCount. For example, row 2 with
              // hintCount 2 gives 4.
              coinsEarned = this.cursor2 + this.hintCount;
              if (!this.firstPlay) {
                  // keyBuffer holds two bytes per slot: kind, then value
                  if (this.editSlot == 0) {
                      keyBuffer[this.editSlot << 1] = 0;
                      keyBuffer[(this.editSlot << 1) + 1] = (byte) (coinsEarned == 5 ? 0 : coinsEarned);
                  } else if (this.editSlot == 1) {
                      // For slots 1 and 3, a hintCount of 3 stores kind -1. Slot 0 always stores
                      // kind 0 and slot 2 always stores kind 1.
                      if (this.hintCount == 3) {
                          keyBuffer[this.editSlot << 1] = -1;
                      } else {
                          keyBuffer[this.editSlot << 1] = 1;
                      }
                      keyBuffer[(this.editSlot << 1) + 1] = (byte) (coinsEarned == 5 ? 0 : coinsEarned);
                  } else if (this.editSlot == 2) {
                      keyBuffer[this.editSlot << 1] = 1;
                      keyBuffer[(this.editSlot << 1) + 1] = (byte) (coinsEarned == 5 ? 0 : coinsEarned);
                  } else if (this.editSlot == 3) {
                      if (this.hintCount == 3) {
                          keyBuffer[this.editSlot << 1] = -1;
                      } else {
                          keyBuffer[this.editSlot << 1] = 1;
                      }
                      keyBuffer[(this.editSlot << 1) + 1] = (byte) (coinsEarned == 5 ? 0 : coinsEarned);
                  }
                  if (this.editSlot == 0) {
                      this.itemTexts[hpMax] = getPlayerName(true);
                  } else {
                      int textId;
                      // Each kind byte maps to one text id: -1 to 96, 0 to 94 and 1 to 95. Any
                      // other byte gives -1.
                      switch (keyBuffer[this.editSlot << 1]) {
                          case -1:
                              textId = 96;
                              break;
                          case 0:
                              textId = 94;
                              break;
                          case 1:
                              textId = 95;
                              break;
                          default:
                              textId = -1;
                              break;
                      }
                      this.itemTexts[hpMax] = SceneNode.getText(textId);
                  }
                  this.itemTexts[attackPower] = getLevelLabel((int) this.editSlot, false);
                  byte kind = keyBuffer[this.editSlot << 1];
                  byte value = keyBuffer[(this.editSlot << 1) + 1];
                  // Kind -1 has no sprite and no description. Any other kind uses sprite set value
                  // + 12 and text id value + 162.
                  byte spriteIndex = kind == -1 ? (byte) -1 : (byte) (value + 12);
                  Sprite[] sprites = spriteIndex >= 0 ? Sprite.spriteSets[spriteIndex] : null;
                  this.extraSprites[defensePower] = sprites != null ? sprites[0] : null;
                  String[] lines;
                  if (spriteIndex >= 0) {
                      byte lineKind = keyBuffer[this.editSlot << 1];
                      byte lineValue = keyBuffer[(this.editSlot << 1) + 1];
                      lines = SceneNode.wrapText(lineKind == -1 ? "" : SceneNode.getText(lineValue + 162), this.textWidth, font);
                  } else {
                      lines = emptyLabels;
                  }
                  this.itemLines[fifthItemIndex] = lines;
              }
          }
          // This reads the same local copy as the block above, so clearing keyState there does not
          // stop it. Every confirm in menu 10 first stores the edit and then always leaves, to 31
          // on a first play or to 35 otherwise.
          if ((keys & 96) != 0) {
              GameCanvas.keyState = 0;
              coinsEarned = this.cursor2 + this.hintCount;
              if (this.firstPlay) {
                  initMenu((byte) 31, false);
                  return;
              }
              initMenu((byte) 35, false);
              return;
          }
      }
      if (this.currentMenu == 2) {
          if (this.showDetails) {
              if ((keys & 2) != 0) {
                  if (this.hoverRow != 0) {
                      this.hoverRow--;
                  }
              } else if ((keys & 4) != 0) {
                  if (this.hoverRow < 3) {
                      this.hoverRow++;
                  }
                  if (this.hoverRow > 3) {
                      this.hoverRow = 3;
                  }
              }
              // Addition binds tighter than the shift, so this is ((scrollOffset + sideOffset) *
              // 4) + hoverRow, with four entries per group. For example, scrollOffset 2,
              // sideOffset 1 and hoverRow 3 give 12 + 3 = 15.
              this.selectedOption = (this.scrollOffset + this.sideOffset << 2) + this.hoverRow;
          } else if ((keys & 2) != 0) {
              if (this.selectedRow != 0) {
                  this.selectedRow--;
              } else if (this.sideOffset > 0) {
                  this.sideOffset--;
              }
          } else if ((keys & 4) != 0) {
              // Down from the last row while on the first side page moves to the second page
              // instead of the row.
              if (this.selectedRow == 2 && this.sideOffset == 0) {
                  this.sideOffset = 1;
              }
              if (this.selectedRow < 2) {
                  this.selectedRow++;
              }
              if (this.selectedRow > 2) {
                  this.selectedRow = 2;
              }
          }
          if ((keys & 8) != 0) {
              this.selectedRow = this.gridAnchor;
              this.showDetails = false;
          } else if ((keys & 16) != 0) {
              this.scrollOffset = this.selectedRow;
              this.showDetails = true;
          }
      }
      if (this.currentMenu == 34) {
          if (this.gridOpen) {
              if ((keys & 2) != 0) {
                  if (this.gridColumn != 0) {
                      this.gridColumn--;
                  }
              } else if ((keys & 4) != 0) {
                  if (this.gridColumn < 3) {
                      this.gridColumn++;
                  }
                  if (this.gridColumn > 3) {
                      this.gridColumn = 3;
                  }
              } else if ((keys & 32) != 0) {
                  switch (this.gridAnchor) {
                      case 0:
                          this.gridValueA = this.gridColumn;
                          break;
                      case 1:
                          this.gridValueB = this.gridColumn;
                          break;
                      case 2:
                          this.gridValueC = this.gridColumn;
                          break;
                      default:
                          break;
                  }
              } else if ((keys & 64) != 0) {
                  initMenu((byte) 35, false);
              }
              // While the grid is open, its three picks are copied to the shared fields on every
              // call, and the labels shown are refreshed from them.
              menuCursorY = (byte) this.gridValueA;
              this.itemTexts[hpMax] = SceneNode.getText(byteMatrix[currentSlot][this.gridValueA]);
              mapIndex = (byte) this.gridValueB;
              this.itemTexts[attackPower] = SceneNode.getText(valueNames[this.gridValueB]);
              pendingLevel = (byte) this.gridValueC;
          } else if ((keys & 2) != 0) {
              if (this.gridIndex != 0) {
                  this.gridIndex--;
              }
          } else if ((keys & 4) != 0) {
              if (this.gridIndex < 2) {
                  this.gridIndex++;
              }
              if (this.gridIndex > 2) {
                  this.gridIndex = 2;
              }
          }
          if ((keys & 8) != 0) {
              this.gridIndex = this.gridAnchor;
              this.gridOpen = false;
          } else if ((keys & 16) != 0) {
              this.gridAnchor = this.gridIndex;
              this.gridOpen = true;
          } else if ((keys & 32) != 0) {
              this.gridAnchor = this.gridIndex;
              this.gridOpen = true;
          } else if ((keys & 64) != 0) {
              initMenu((byte) 35, false);
          }
          if ((keys & 128) != 0) {
              initMenu((byte) 3, false);
          }
          // Menu 34 returns here, so the cursor easing and the shared key handling below never run
          // for it.
          GameCanvas.keyState = 0;
          return;
      }
      if (this.currentMenu == 35) {
          boolean startGame = false;
          if ((keys & 64) != 0) {
              startGame = true;
          }
          if (this.listOpen) {
              if ((keys & 2) != 0) {
                  if (this.colorRowTarget != 0) {
                      this.colorRowTarget--;
                  }
              } else if ((keys & 4) != 0) {
                  // colorRowTarget stays within 0..1.
                  if (this.colorRowTarget <= 0) {
                      this.colorRowTarget++;
                  }
                  if (this.colorRowTarget > 1) {
                      this.colorRowTarget = 1;
                  }
              } else if ((keys & 32) != 0) {
                  GameCanvas.keyState = 0;
                  switch (this.listAnchor) {
                      case 0:
                          this.listSavedA = this.colorRowTarget;
                          break;
                      case 1:
                          this.listSavedB = this.colorRowTarget;
                          this.hintCount = 0;
                          if (this.listSavedA == 0) {
                              // editSlot works as listSavedA * 2 + (listSavedB != 0 ? 1 : 0). For
                              // example, A = 1 and B = 0 give slot 2, the same numbering used by
                              // menus 8 and 9.
                              this.editSlot = (byte) (this.listSavedB == 0 ? 0 : 1);
                          } else {
                              this.editSlot = (byte) (this.listSavedB == 0 ? 2 : 3);
                          }
                          // Row 1 of the second list turns on hard mode. Leaving it also clears
                          // noRoleSelected, so no stale flag is carried into menu 10.
                          if (this.colorRowTarget == 1) {
                              this.hardMode = true;
                          } else {
                              this.hardMode = false;
                              this.noRoleSelected = false;
                          }
                          initMenu((byte) 10, false);
                          break;
                      default:
                          break;
                  }
              }
          } else if ((keys & 2) != 0) {
              if (this.listIndex != 0) {
                  this.listIndex--;
              }
          } else if ((keys & 4) != 0) {
              if (this.listIndex < 2) {
                  this.listIndex++;
              }
              if (this.listIndex > 2) {
                  this.listIndex = 2;
              }
          }
          // Row 2 of this list is the start entry and opens no sub-list. Confirming on it starts
          // the game, the same as pressing key bit 64 anywhere in this menu.
          if (this.listIndex != 2) {
              if ((keys & 8) != 0) {
                  this.listIndex = this.listAnchor;
                  this.listOpen = false;
              } else if ((keys & 16) != 0) {
                  this.colorRowTarget = 0;
                  this.listAnchor = this.listIndex;
                  this.listOpen = true;
              } else if ((keys & 32) != 0) {
                  this.colorRowTarget = 0;
                  this.listAnchor = this.listIndex;
                  this.listOpen = true;
              }
          } else if ((keys & 32) != 0) {
              startGame = true;
          }
          if (startGame) {
              // The working keyBuffer is copied back into the chosen slot before saving, so the
              // saved data includes the edits made here.
              System.arraycopy(keyBuffer, 0, keyBuffers[currentSlot], 0, keyBuffer.length);
              saveProgress();
              currentTheme = defaultTheme;
              colorR = 1;
              // The level index is offset by 16 before it is stored in hpLevel. For example, a
              // pendingLevel of 2 stores 18.
              hpLevel = (byte) (pendingLevel + 16);
              Anim.clear();
              controller.currentScene = new MenuScreen((byte) 1, (byte) 0);
          }
      }
      // The highlight eases toward its target at step 8. Menu 16 snaps to the target instead.
      this.highlightY = approach(this.highlightY, this.scrollTarget, 8);
      if (this.currentMenu == 16) {
          this.highlightY = this.scrollTarget;
      }
      this.scrollLimit = approach(this.scrollLimit, this.scrollStep, 5);
      animateRows(false);
      // map the cursor row to the item index, counting only selectable items
      int selectedItem = -1;
      frameIndex = -1;
      for (int i = 0; i < this.itemCount; i++) {
          selectedItem++;
          // Only items of kind 1 or 2 are selectable, so frameIndex counts those alone. When that
          // count reaches cursor2, setting i to itemCount ends the loop and leaves selectedItem on
          // that item. For example, kinds {0, 1, 0, 2} with cursor2 = 1 give selectedItem = 3. If
          // no selectable item matches, selectedItem ends at itemCount - 1.
          if ((this.itemKinds[i] == 1 || this.itemKinds[i] == 2) && ++frameIndex == this.cursor2) {
              i = this.itemCount;
          }
      }
      boolean leftPressed = (keys & 8) != 0;
      boolean rightPressed = (keys & 16) != 0;
      if ((keys & 96) != 0) {
          GameCanvas.keyState = 0;
          switch (this.currentMenu) {
              case 0:
                  if (this.hasMenuBackground) {
                      switch (this.cursor2) {
                          case 0:
                              ((DeviceInfo) this).resumeGame();
                              break;
                          case 1:
                              initMenu((byte) 11, false);
                              break;
                          case 2:
                              initMenu((byte) 20, false);
                              break;
                          case 3:
                              initMenu((byte) 15, false);
                              break;
                          case 4:
                              initMenu((byte) 12, false);
                              break;
                          case 5:
                              Main.instance.notifyDestroyed();
                              return;
                          default:
                              return;
                      }
                      break;
                  }
                  // Entry indexes are compared in this order, and the first match wins.
                  if (this.buttonCount == firstItemIndex) {
                      if (this.hasMenuBackground) {
                          ((DeviceInfo) this).resumeGame();
                          return;
                      }
                      initMenu((byte) 1, false);
                      return;
                  }
                  if (this.buttonCount == defensePower) {
                      initMenu((byte) 11, false);
                      return;
                  }
                  if (this.buttonCount == creditsIndex) {
                      initMenu((byte) 17, false);
                      return;
                  }
                  if (this.buttonCount == fifthItemIndex) {
                      initMenu((byte) 12, false);
                      return;
                  }
                  if (this.buttonCount == hpMax) {
                      // At level 0, this entry only sets confirmPending rather than opening menu
                      // 15.
                      if (currentLevel == 0) {
                          confirmPending = true;
                          return;
                      }
                      initMenu((byte) 15, true);
                      return;
                  }
                  if (this.buttonCount == exitIndex) {
                      initMenu((byte) 15, true);
                      return;
                  }
                  if (this.buttonCount == 0) {
                      if (this.hasMenuBackground) {
                          initMenu((byte) 15, false);
                          return;
                      }
                      initMenu((byte) 13, false);
                      return;
                  }
                  if (this.buttonCount == attackPower) {
                      initMenu((byte) 20, false);
                      return;
                  }
                  if (this.buttonCount == eighthItemIndex) {
                      // The URL is requested and the app then ends. If no connection handler is
                      // found, the stack trace is printed and the menu stays open.
                      try {
                          Main.instance.platformRequest(Menu.downloadUrl);
                          Main.instance.notifyDestroyed();
                          return;
                      } catch (ConnectionNotFoundException e) {
                          e.printStackTrace();
                          return;
                      }
                  }
                  break;
              case 1:
                  if (this.cursor2 == firstItemIndex) {
                      if (!hasName) {
                          String title = SceneNode.getText(132);
                          String label = SceneNode.getText(131);
                          difficultyLevel = 2;
                          altLabel = label;
                          altTitle = title;
                          pendingFlag = true;
                          initMenu((byte) 19, false);
                          GameCanvas.keyState = 0;
                          return;
                      }
                      // When no unlock flag is set, the locked screen is recorded and exiting is
                      // toggled instead of starting a game.
                      if (!Menu.activated && !Menu.licensed && !Menu.purchased && !playScreen.unlocked) {
                          currentScreen2 = playScreen;
                          this.exiting = !this.exiting;
                          return;
                      }
                      // A second press with progress already made clears hasWeapons and stays on
                      // this screen.
                      if (currentLevel > 0 && hasWeapons) {
                          hasWeapons = false;
                          return;
                      }
                      hasWeapons = true;
                      this.firstPlay = true;
                      this.hardMode = false;
                      this.noRoleSelected = false;
                      this.hintCount = 0;
                      initMenu((byte) 10, false);
                      return;
                  }
                  if (this.cursor2 == hpMax) {
                      if (!Menu.activated && !Menu.licensed && !gameState.unlocked) {
                          if (playScreen.unlocked) {
                              currentScreen2 = gameState;
                              this.exiting = !this.exiting;
                              return;
                          }
                          this.clickLocked = true;
                          return;
                      }
                      this.firstPlay = false;
                      initMenu((byte) 3, false);
                      return;
                  }
                  break;
              case 2:
                  System.out.println("lsdasdasadasdasdas");
                  initMenu((byte) 31, false);
                  return;
              case 3:
                  switch (this.cursor2) {
                      case 0:
                          currentSlot = 0;
                          this.selectedSlotRow = this.cursor2;
                          this.slotCount = 1;
                          break;
                      case 1:
                          currentSlot = 1;
                          this.selectedSlotRow = this.cursor2;
                          this.slotCount = 1;
                          this.slotCursor = 0;
                          break;
                      case 2:
                          currentSlot = 2;
                          this.selectedSlotRow = this.cursor2;
                          this.slotCursor = 0;
                          this.slotCount = 1;
                          break;
                      default:
                          break;
                  }
                  System.arraycopy(keyBuffers[currentSlot], 0, keyBuffer, 0, keyBuffer.length);
                  initMenu((byte) 36, false);
                  return;
              case 4:
                  currentTheme = defaultTheme;
                  if (selectedItem == firstItemIndex) {
                      colorR = 1;
                      hpLevel = (byte) (pendingLevel + 16);
                      Anim.clear();
                      controller.currentScene = new MenuScreen((byte) 1, (byte) 0);
                      return;
                  }
                  if (selectedItem == hpMax) {
                      initMenu((byte) 5, false);
                      return;
                  }
                  if (selectedItem == attackPower) {
                      initMenu((byte) 6, false);
                      return;
                  }
                  if (selectedItem == defensePower) {
                      initMenu((byte) 7, false);
                      return;
                  }
                  break;
              case 7:
                  if (selectedItem == hpMax) {
                      initMenu((byte) 8, false);
                      return;
                  }
                  if (selectedItem == attackPower) {
                      initMenu((byte) 9, false);
                      return;
                  }
                  break;
              case 8:
                  if (selectedItem == hpMax) {
                      this.editSlot = 0;
                      initMenu((byte) 10, false);
                      return;
                  }
                  if (selectedItem == attackPower) {
                      this.editSlot = 1;
                      initMenu((byte) 10, false);
                      return;
                  }
                  break;
              case 9:
                  if (selectedItem == hpMax) {
                      this.editSlot = 2;
                      initMenu((byte) 10, false);
                      return;
                  }
                  if (selectedItem == attackPower) {
                      this.editSlot = 3;
                      initMenu((byte) 10, false);
                      return;
                  }
                  break;
              case 13:
                  if (selectedItem == firstItemIndex) {
                      if (helpText.equals("?")) {
                          inputBox = new TextBox(SceneNode.getText(136), "", 8, 0);
                      } else {
                          inputBox = new TextBox(SceneNode.getText(136), helpText, 8, 0);
                      }
                      okCommand = new Command(SceneNode.getText(138), 4, 0);
                      cancelCommand = new Command(SceneNode.getText(137), 2, 0);
                      inputBox.addCommand(okCommand);
                      inputBox.addCommand(cancelCommand);
                      inputBox.setCommandListener(this);
                      controller.showTextBox(inputBox);
                      return;
                  }
                  initMenu((byte) 14, true);
                  return;
              case 14:
                  initMenu((byte) 2, false);
                  return;
              case 15:
                  if (this.hasMenuBackground) {
                      closeDataStream = false;
                      Anim.remove((DeviceInfo) this);
                      clearSprites();
                      DeviceInfo.returnToGame(false);
                      return;
                  }
                  if (this.buttonCount == 1) {
                      try {
                          Main.instance.platformRequest(Menu.downloadUrl);
                          Main.instance.notifyDestroyed();
                          return;
                      } catch (Exception e) {
                          e.printStackTrace();
                          return;
                      }
                  }
                  Main.instance.notifyDestroyed();
                  break;
              case 16:
                  System.out.println(new StringBuffer()
                          .append("Tr\u00f2 ch\u01a1i th\u1eafng l\u1ee3i nh\u1ea5n -- Ph\u00edm tr\u00e1icurrent_level = ")
                          .append(currentLevel).append(",,selectedLevel=").append(hpLevel).toString());
                  if (this.firstPlay) {
                      // Progress advances to the next level only on a first play.
                      currentLevel = (byte) (hpLevel + 1);
                      savedCoins = coinsEarned;
                      saveProgress();
                  }
                  DeviceInfo.levelCompleted = true;
                  DeviceInfo.returnToGame(true);
                  controller.bgmSound.setVolume(halfWidth * 30, false);
                  return;
              case 17:
                  this.scoreSet2 = this.cursor2 == 0;
                  introShown = true;
                  initMenu((byte) 18, false);
                  System.out.println(new StringBuffer().append("lakds = ").append(this.scoreSet2).append(",,").append(introShown)
                          .toString());
                  return;
              case 18:
                  if (animDone) {
                      refreshOptions();
                      return;
                  }
                  break;
              case 19:
                  if (animDone) {
                      closeDialog();
                      return;
                  }
                  break;
              case 31:
                  gameFinished = true;
                  savedChoice = (byte) this.selectedOption;
                  currentTheme = defaultTheme;
                  hpLevel = -1;
                  Anim.clear();
                  controller.currentScene = new MenuScreen((byte) 1, (byte) 0);
                  return;
              case 32:
                  switch (this.columnOffset) {
                      case 5:
                          if (!helpScreen.unlocked) {
                              currentScreen2 = helpScreen;
                              ((MenuScreen) DeviceInfo.activeMenu).exiting = !((MenuScreen) DeviceInfo.activeMenu).exiting;
                              return;
                          }
                          break;
                      default:
                          if (this.columnOffset != DeviceInfo.selectedSlot) {
                              currentScreen2 = levelScreen;
                              ((MenuScreen) DeviceInfo.activeMenu).exiting = !((MenuScreen) DeviceInfo.activeMenu).exiting;
                              return;
                          }
                          break;
                  }
                  break;
              case 36:
                  initMenu((byte) 34, false);
                  return;
              default:
                  break;
          }
          return;
      }
      if (leftPressed || rightPressed) {
          GameCanvas.keyState = 0;
          int direction = leftPressed ? -1 : 1;
          switch (this.currentMenu) {
              case 0:
                  if (!this.hasMenuBackground) {
                      if (leftPressed) {
                          confirmPending = false;
                          if (this.buttonCount > 0) {
                              // Left moving down from index 2 always skips index 1. Without
                              // extraOption it goes straight to 0. From 0 it wraps to the last
                              // entry: 7, 6 or 5, depending on the moreGames and extra options.
                              if (!Menu.extraOption && this.buttonCount == 2) {
                                  this.buttonCount = 0;
                              } else {
                                  this.buttonCount--;
                              }
                              if (this.buttonCount == 1) {
                                  this.buttonCount--;
                              }
                              // The hold state of entry 0 is reset on every move, so a hold in
                              // progress does not carry over to the new entry.
                              this.holdTimers[0] = 0;
                              this.holdStates[0] = 0;
                              this.holdCounts[0] = 0;
                              return;
                          }
                          if (Menu.moreGamesEnabled) {
                              if (Menu.extraOption) {
                                  this.buttonCount = 7;
                              } else {
                                  this.buttonCount = 6;
                              }
                          } else if (Menu.extraOption) {
                              this.buttonCount = 6;
                          } else {
                              this.buttonCount = 5;
                          }
                          this.holdTimers[0] = 0;
                          this.holdStates[0] = 0;
                          this.holdCounts[0] = 0;
                          return;
                      }
                      if (rightPressed) {
                          confirmPending = false;
                          if (Menu.moreGamesEnabled) {
                              if (this.buttonCount < 7) {
                                  // Right from 0 also lands on 2, so index 1 is never reached from
                                  // either side.
                                  if (this.buttonCount == 0) {
                                      this.buttonCount++;
                                  }
                                  if (!Menu.extraOption && this.buttonCount == 0) {
                                      this.buttonCount = 2;
                                  } else {
                                      this.buttonCount++;
                                  }
                                  this.holdTimers[0] = 0;
                                  this.holdStates[0] = 0;
                                  this.holdCounts[0] = 0;
                                  return;
                              }
                              this.buttonCount = 0;
                              this.holdTimers[0] = 0;
                              this.holdStates[0] = 0;
                              this.holdCounts[0] = 0;
                              return;
                          }
                          if (this.buttonCount < 6) {
                              if (this.buttonCount == 0) {
                                  this.buttonCount++;
                              }
                              if (!Menu.extraOption && this.buttonCount == 0) {
                                  this.buttonCount = 2;
                              } else {
                                  this.buttonCount++;
                              }
                              this.holdTimers[0] = 0;
                              this.holdStates[0] = 0;
                              this.holdCounts[0] = 0;
                              return;
                          }
                          this.buttonCount = 0;
                          this.holdTimers[0] = 0;
                          this.holdStates[0] = 0;
                          this.holdCounts[0] = 0;
                      }
                  }
                  break;
              case 5:
                  if (selectedItem == attackPower) {
                      // Adding 4 before the modulo keeps the result in 0..3, because Java's %
                      // keeps the sign of a negative operand. For example, 0 - 1 wraps to 3.
                      mapIndex = (byte) ((mapIndex + 4 + direction) % 4);
                      this.itemTexts[attackPower] = SceneNode.getText(getMenuIndex(true));
                      return;
                  }
                  if (selectedItem == hpMax) {
                      menuCursorY = (byte) ((menuCursorY + 4 + direction) % 4);
                      this.itemTexts[hpMax] = SceneNode.getText(getMenuIndex(false));
                      return;
                  }
                  break;
              case 6:
                  // The same wrap as above, over themeList.size entries. The size must be above
                  // zero, or the modulo throws ArithmeticException.
                  pendingLevel = (byte) ((pendingLevel + themeList.size + direction) % themeList.size);
                  updateLabels();
                  return;
              case 11:
              case 12:
              case 19:
                  // Pages wrap within 0..cycleLength-1. cycleLength must be non-zero before any
                  // left or right press reaches this menu.
                  this.pageNumber = (this.pageNumber + this.cycleLength + direction) % this.cycleLength;
                  updateStatusLabel();
                  return;
              case 14:
                  coinsEarned = (coinsEarned + 3 + direction) % 3;
                  updateItemLabels();
                  return;
              case 20:
                  return;
              case 32:
                  {
                      int lastColumn = helpScreen.unlocked ? 4 : 5;
                      if (leftPressed) {
                          this.columnOffset--;
                          if (this.columnOffset < 0) {
                              this.columnOffset = lastColumn;
                          }
                          // Left and right give each column a fixed columnCount: 0 gets 1, 1 gets
                          // 2, 2 gets 3, 3 gets 0, 4 gets 1 and 5 gets 0.
                          if (this.columnOffset == 0) {
                              this.columnCount = 1;
                              return;
                          }
                          if (this.columnOffset == 1) {
                              this.columnCount = 2;
                              return;
                          }
                          if (this.columnOffset == 2) {
                              this.columnCount = 3;
                              return;
                          }
                          if (this.columnOffset == 3) {
                              this.columnCount = 0;
                              return;
                          }
                          if (this.columnOffset == 4) {
                              this.columnCount = 1;
                              return;
                          }
                          if (this.columnOffset == 5) {
                              this.columnCount = 0;
                              return;
                          }
                          break;
                      }
                      if (rightPressed) {
                          this.columnOffset++;
                          if (this.columnOffset > lastColumn) {
                              this.columnOffset = 0;
                          }
                          if (this.columnOffset == 0) {
                              this.columnCount = 1;
                              return;
                          }
                          if (this.columnOffset == 1) {
                              this.columnCount = 2;
                              return;
                          }
                          if (this.columnOffset == 2) {
                              this.columnCount = 3;
                              return;
                          }
                          if (this.columnOffset == 3) {
                              this.columnCount = 0;
                              return;
                          }
                          if (this.columnOffset == 4) {
                              this.columnCount = 1;
                              return;
                          }
                          if (this.columnOffset == 5) {
                              this.columnCount = 0;
                              return;
                          }
                      }
                      break;
                  }
              case 36:
                  // slotCount is set to 1 when a slot is picked in menu 3, so this keeps
                  // slotCursor at 0. A slotCount of 0 would throw on the modulo.
                  this.slotCursor = (this.slotCursor + this.slotCount + direction) % this.slotCount;
                  return;
              default:
                  break;
          }
          return;
      }
      if ((keys & 128) != 0) {
          GameCanvas.keyState = 0;
          switch (this.currentMenu) {
              case 0:
                  if (this.hasMenuBackground) {
                      ((DeviceInfo) this).resumeGame();
                      return;
                  }
                  break;
              case 1:
              case 11:
              case 12:
                  initMenu((byte) 0, true);
                  // The images are dropped on leaving so they can be collected.
                  this.backgroundImage = null;
                  this.help1Image = null;
                  return;
              case 2:
                  initMenu((byte) 10, true);
                  return;
              case 3:
                  initMenu((byte) 1, true);
                  return;
              case 4:
                  initMenu((byte) 3, true);
                  return;
              case 5:
              case 6:
                  saveProgress();
                  initMenu((byte) 4, true);
                  return;
              case 7:
                  System.arraycopy(keyBuffer, 0, keyBuffers[currentSlot], 0, keyBuffer.length);
                  saveProgress();
                  initMenu((byte) 4, true);
                  return;
              case 8:
              case 9:
                  initMenu((byte) 7, true);
                  return;
              case 10:
                  if (this.firstPlay) {
                      initMenu((byte) 1, true);
                      return;
                  }
                  initMenu((byte) 35, true);
                  break;
              case 13:
                  saveProgress();
                  if (hasSound) {
                      hasSound = false;
                      initMenu((byte) 1, false);
                      return;
                  }
                  initMenu((byte) 0, true);
                  return;
              case 14:
                  initMenu((byte) 1, true);
                  return;
              case 15:
                  initMenu((byte) 0, true);
                  return;
              case 17:
                  initMenu((byte) 0, true);
                  return;
              case 18:
                  refreshOptions();
                  return;
              case 19:
                  closeDialog();
                  return;
              case 20:
                  saveProgress();
                  initMenu((byte) 0, true);
                  return;
              case 31:
                  currentTheme = defaultTheme;
                  hpLevel = (byte) this.selectedOption;
                  Anim.clear();
                  controller.currentScene = new MenuScreen((byte) 1, (byte) 0);
                  return;
              case 32:
                  ((DeviceInfo) this).closePauseMenu();
                  return;
              case 34:
                  initMenu((byte) 3, true);
                  return;
              case 35:
                  initMenu((byte) 34, true);
                  return;
              case 36:
                  initMenu((byte) 3, true);
                  this.slotCursor = 0;
                  return;
              default:
                  break;
          }
          return;
      }
      switch (this.currentMenu) {
          case 0:
              if (!this.hasMenuBackground) {
                  // The main menu without a background always starts from slot 0.
                  currentSlot = 0;
              }
              break;
          case 3:
              {
                  // The assignment inside the condition records the slot, so the text is wrapped
                  // again only when currentSlot changes. A slot of -1 clears the lines instead of
                  // indexing mapIds.
                  if (lastSlot != currentSlot) {
                      if ((lastSlot = currentSlot) == -1) {
                          this.itemLines[fifthItemIndex] = null;
                          break;
                      }
                      this.itemLines[fifthItemIndex] = SceneNode.wrapText(SceneNode.getText(mapIds[currentSlot]), this.textWidth, font);
                  }
                  return;
              }
          default:
              break;
      }
  }
}
