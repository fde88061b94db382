import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lib.TextBox;

public class MenuScreen implements Runnable, CommandListener
{
    public static Menu gameData;
    public static Menu playScreen;
    public static Menu currentScreen;
    private int columnCount;
    private static boolean initialized;
    private static String[] labels;
    private static int counter;
    private static boolean firstFrame;
    public static boolean paused;
    private static boolean dialogOpen;
    public static boolean creditsRequested;
    public static boolean resetRequested;
    public static Font font;
    private static byte[] frameSequence;
    private static byte[] directionCodes;
    private static int[] frameIdsA;
    private static int[] frameIdsB;
    private static Sprite titleSprite;
    private static Sprite menuCursor;
    private static Sprite logoSprite;
    private static Sprite footerSprite;
    private static Sprite shopPanel;
    private static Sprite musicIcon;
    private static Sprite resultPanel;
    private static Sprite backButton;
    private static Image logoImage;
    private static int currentLevel2;
    private static int innerPage;
    static boolean exitRequested;
    private static boolean confirmOpen;
    private static int halfWidth;
    static int halfHeight;
    private static Sprite cursorSprite;
    private static Sprite labelSprite1;
    private static Sprite detailPanel;
    private static String playerName;
    private static String playerTitle;
    private static boolean hasSaveData;
    public static GameCanvas controller;
    public static byte hpLevel;
    private static String helpText;
    public static int coinsEarned;
    private static byte firstItemIndex;
    private static byte hpMax;
    private static byte attackPower;
    private static byte defensePower;
    private static byte pendingLevel;
    private static TextBox inputBox;
    private static boolean hasName;
    private static Command okCommand;
    private static byte gridType;
    private static SceneNode animC;
    private static SceneNode animD;
    private static boolean cheatActive;
    public static int screenWidth;
    public static int screenHeight;
    public static Sprite menuBackground;
    private Sprite[] iconSprites;
    private String[] itemTexts;
    private String[][] itemLines;
    private Sprite[] extraSprites;
    private int[] itemHeights;
    private int currentRow;
    private int cursor2;
    private int cycleLength;
    private int pageNumber;
    private String pageTitle;
    private int textWidth;
    private static int[] keyCodes;
    private static String[] cheatCodes;
    private static StringBuffer logBuffer;

    private void refreshOptions()
    {
        if (MenuScreen.hasSaveData)
        {
            this.initMenu((byte) 0, false);
        }
        else
        {
            this.initMenu((byte) 17, true);
        }
        if (MenuScreen.hasSaveData)
        {
            MenuScreen.firstFrame = true;
        }
    }

    private void updateLabels()
    {
        SceneNode nodeA = MenuScreen.animC.next;
        SceneNode nodeB = MenuScreen.animD.next;
        int i1 = 0;
        MenuScreen.hpLevel = MenuScreen.gridType;
        // Walks both lists pendingLevel steps past their heads and raises hpLevel once per step,
        // so afterwards hpLevel = gridType + pendingLevel. The lists need more than pendingLevel
        // nodes after animC and animD, or nodeA or nodeB becomes null.
        while (i1 != MenuScreen.pendingLevel)
        {
            nodeA = nodeA.next;
            nodeB = nodeB.next;
            i1++;
            MenuScreen.hpLevel++;
        }
        // The chosen node from animC fills a single title line; the node from animD is wrapped to
        // textWidth with the current font.
        this.itemTexts[MenuScreen.hpMax] = (String) nodeA.target;
        this.itemLines[MenuScreen.attackPower] = SceneNode.wrapText((String) nodeB.target, this.textWidth, MenuScreen.font);
    }

    private void updateStatusLabel()
    {
        // The arrows and "n/total" counter appear only when there is more than one page.
        // pageNumber is zero-based, so page 0 of 3 shows as "1/3".
        if (this.cycleLength > 1)
        {
            this.itemTexts[MenuScreen.firstItemIndex] = new StringBuffer().append("<<  ").append(this.pageTitle).append(' ').append(this.pageNumber + 1).append("/").append(this.cycleLength).append("  >>").toString();
        }
        else
        {
            this.itemTexts[MenuScreen.firstItemIndex] = this.pageTitle;
        }
    }

    public static String getPlayerName(boolean decorate)
    {
        // The suffix is added after the name or the default text, never before it.
        String suffix = decorate ? "( B\u1ea1n )" : "";
        if (MenuScreen.hasName)
        {
            return new StringBuffer().append(MenuScreen.helpText).append(suffix).toString();
        }
        // With no typed name, the default text is looked up at index 144 + coinsEarned, so
        // coinsEarned chooses among consecutive text entries.
        return new StringBuffer().append(SceneNode.getText(144 + MenuScreen.coinsEarned)).append(suffix).toString();
    }

    public void commandAction(Command cmd, Displayable d)
    {
        if (cmd == MenuScreen.okCommand)
        {
            MenuScreen.helpText = MenuScreen.inputBox.getString();
            // An empty entry stores "?" but clears hasName, so getPlayerName falls back to the
            // default text rather than showing "?".
            if (MenuScreen.helpText.length() == 0)
            {
                MenuScreen.helpText = "?";
                MenuScreen.hasName = false;
            }
            else
            {
                MenuScreen.hasName = true;
            }
            this.initMenu((byte) 13, true);
        }
        else if (cmd == null)
        {
            MenuScreen.playerName = MenuScreen.inputBox.getString();
        }
        else if (cmd == null)
        {
            MenuScreen.playerTitle = MenuScreen.inputBox.getString();
        }
        // Clearing keyState stops the key that closed the input box from also acting on the canvas
        // once it is shown again.
        GameCanvas.keyState = 0;
        MenuScreen.controller.showCanvas();
    }

    private void updateItemLabels()
    {
        // coinsEarned indexes frameIdsA, frameIdsB and directionCodes in step, so the three arrays
        // must be at least as long as the largest value coinsEarned takes.
        this.itemTexts[MenuScreen.firstItemIndex] = SceneNode.getText(MenuScreen.frameIdsA[MenuScreen.coinsEarned]);
        // directionCodes holds indexes into iconSprites, so each value must be a valid index
        // there.
        this.extraSprites[MenuScreen.attackPower] = this.iconSprites[MenuScreen.directionCodes[MenuScreen.coinsEarned]];
        this.itemLines[MenuScreen.defensePower] = SceneNode.wrapText(SceneNode.getText(MenuScreen.frameIdsB[MenuScreen.coinsEarned]), this.textWidth, MenuScreen.font);
    }

    // Moves current toward target by at most speed, without overshooting.
    private static int approach(int current, int target, int speed)
    {
        // Moves current toward target by at most speed without overshooting, and returns target
        // unchanged when already equal. For example, (250, 255, 10) yields 255, not 260, and (100,
        // 40, 10) yields 90.
        if (current < target)
        {
            current += speed;
            if (current > target)
            {
                current = target;
            }
        }
        else if (current > target && ((current -= speed) < target))
        {
            current = target;
        }
        return current;
    }

    // Fades rows by their distance from the selected row.
    private void animateRows(boolean instant)
    {
        // Only rows below currentRow are updated, so itemHeights must hold at least currentRow
        // entries.
        for (int i1 = 0; i1 < this.currentRow; i1++)
        {
            int i2 = this.itemHeights[i1];
            int i3;
            // The selected row targets 255 and each step away drops the target by 50. For example,
            // with cursor2 = 2, row 0 targets 155 and row 5 targets 105.
            if (i1 == this.cursor2)
            {
                i3 = 255;
            }
            else
            {
                i3 = 255 - Anim.abs(i1 - this.cursor2) * 50;
            }
            // Rows six or more steps away would go negative and are clamped to 0.
            if (i3 < 0)
            {
                i3 = 0;
            }
            // Each frame moves a row's value by at most 10 toward its target, so a full 0-to-255
            // change takes 26 frames unless instant is set.
            int value = approach(i2, i3, 10);
            // Instant skips the easing and jumps straight to the target, so the first frame
            // already shows the final values.
            if (instant)
            {
                value = i3;
            }
            this.itemHeights[i1] = value;
        }
    }

    private static void handleInput()
    {
        if (!MenuScreen.confirmOpen)
        {
            // Up (bit 2) lowers the level on the current row; below 0 it switches to the other row
            // and starts at level 3, so the cursor wraps across both rows.
            if ((GameCanvas.keyState & 2) != 0)
            {
                if (MenuScreen.currentLevel2 > 0)
                {
                    MenuScreen.currentLevel2--;
                }
                else
                {
                    if (MenuScreen.innerPage == 0)
                    {
                        MenuScreen.innerPage = 1;
                    }
                    else
                    {
                        MenuScreen.innerPage = 0;
                    }
                    MenuScreen.currentLevel2 = 3;
                }
            }
            else if ((GameCanvas.keyState & 4) != 0)
            {
                // Down (bit 4) mirrors Up: past level 3 it switches rows and restarts at 0.
                if (MenuScreen.currentLevel2 < 3)
                {
                    MenuScreen.currentLevel2++;
                }
                else
                {
                    if (MenuScreen.innerPage == 0)
                    {
                        MenuScreen.innerPage = 1;
                    }
                    else
                    {
                        MenuScreen.innerPage = 0;
                    }
                    MenuScreen.currentLevel2 = 0;
                }
            }
            else if ((GameCanvas.keyState & 0x20) != 0)
            {
                // Fire (0x20) stores the cursor level as the saved level for the current row: row
                // 0 goes to halfWidth, row 1 to halfHeight.
                switch (MenuScreen.innerPage)
                {
                    case 0:
                    {
                        MenuScreen.halfWidth = MenuScreen.currentLevel2;
                        break;
                    }
                    case 1:
                    {
                        MenuScreen.halfHeight = MenuScreen.currentLevel2;
                        break;
                    }
                }
                // Volume is level * 30, so levels 0 to 3 give 0, 30, 60 or 90.
                if (Settings.musicOn)
                {
                    MenuScreen.controller.bgmSound.setVolume(MenuScreen.halfWidth * 30, false);
                }
                else
                {
                    MenuScreen.controller.sfxSound.setVolume(MenuScreen.halfHeight * 30, false);
                }
                System.out.println(new StringBuffer().append("music_kaka = ").append(Settings.musicOn).toString());
            }
            // This runs on every call, even with no key pressed, so musicOn always follows the row
            // under the cursor.
            if (MenuScreen.innerPage == 0)
            {
                Settings.musicOn = true;
            }
            else
            {
                Settings.musicOn = false;
            }
            // Both soft keys (0x40 and 0x80) reset the cursor to row 0, level 0 and open the
            // confirm prompt. keyState is cleared before returning so the same press is not read
            // again by the prompt.
            if ((GameCanvas.keyState & 0x40) != 0)
            {
                MenuScreen.innerPage = 0;
                MenuScreen.currentLevel2 = 0;
                MenuScreen.exitRequested = false;
                MenuScreen.confirmOpen = true;
                GameCanvas.keyState = 0;
                return;
            }
            if ((GameCanvas.keyState & 0x80) != 0)
            {
                MenuScreen.innerPage = 0;
                MenuScreen.currentLevel2 = 0;
                MenuScreen.exitRequested = false;
                MenuScreen.confirmOpen = true;
                GameCanvas.keyState = 0;
                return;
            }
        }
        else
        {
            // In the prompt, 0x40 confirms and starts a Cutscene transition, while 0x80 only
            // closes the prompt.
            if ((GameCanvas.keyState & 0x40) != 0)
            {
                MenuScreen.exitRequested = false;
                MenuScreen.confirmOpen = false;
                MenuScreen.controller.transition = new Cutscene();
                MenuScreen.controller.transitioning = true;
                GameCanvas.keyState = 0;
                return;
            }
            if ((GameCanvas.keyState & 0x80) != 0)
            {
                MenuScreen.exitRequested = false;
                MenuScreen.confirmOpen = false;
                GameCanvas.keyState = 0;
                return;
            }
        }
        // keyState is cleared here, so the key-code matching below could only ever see 0.
        GameCanvas.keyState = 0;
        if (false)
        {
            int i1 = -1;
            for (int i2 = 0; i2 < keyCodes.length; i2++)
            {
                if (GameCanvas.keyState == keyCodes[i2])
                {
                    i1 = i2;
                }
            }
            if (i1 != -1)
            {
                // A key match is stored as the digit for its index in keyCodes, (char) (i1 + 48),
                // so the cheat codes are strings of digits.
                MenuScreen.logBuffer.append((char) (i1 + 48));
                GameCanvas.keyState = 0;
                int i2 = 0;
                String input = MenuScreen.logBuffer.toString();
                for (int i3 = 0; i3 < cheatCodes.length; i3++)
                {
                    // Each code whose length is at least the input's marks the input as still
                    // possible, so the buffer is kept. When no code is long enough, the buffer is
                    // reset.
                    if (input.length() <= cheatCodes[i3].length())
                    {
                        i2 = 1;
                        if (input.equals(cheatCodes[i3]))
                        {
                            if (i3 == 0)
                            {
                                MenuScreen.paused = true;
                            }
                            else if (i3 == 1)
                            {
                                MenuScreen.dialogOpen = true;
                                MenuScreen.cheatActive = true;
                                applyCheat(true);
                            }
                            else if (i3 == 2)
                            {
                                MenuScreen.creditsRequested = true;
                            }
                            else if (i3 == 3)
                            {
                                MenuScreen.resetRequested = true;
                            }
                        }
                    }
                }
                if (i2 == 0)
                {
                    MenuScreen.logBuffer = new StringBuffer();
                }
                return;
            }
            MenuScreen.logBuffer = new StringBuffer();
        }
    }

    private static void paintMenu(Graphics g)
    {
        // A shared background takes priority; menu_bg.png is loaded only the first time no shared
        // background exists, then reused.
        if (Sprite.background != null)
        {
            Sprite.background.draw(g, 0, 0);
        }
        else
        {
            if (MenuScreen.menuBackground == null)
            {
                MenuScreen.menuBackground = new Sprite("menu_bg.png");
            }
            MenuScreen.menuBackground.draw(g, 0, 0);
        }
        // The logo is centred horizontally and sits 10 pixels above the bottom edge.
        MenuScreen.logoSprite.draw(g, MenuScreen.screenWidth - MenuScreen.logoSprite.width >> 1, MenuScreen.screenHeight - MenuScreen.logoSprite.height - 10);
        // Everything up to the matching translate(0, -30) is drawn 30 pixels lower. The two
        // translations must stay paired, or the footer buttons and later drawing will be offset.
        g.translate(0, 30);
        g.setColor(851712);
        for (int i1 = 0; i1 < 4; i1++)
        {
            for (int i2 = 0; i2 < 2; i2++)
            {
                // Each of the two rows has four slots spaced 20 pixels apart. A row's base Y is
                // (row + 3) * half the height of frames[119][1], plus row * the cursor height.
                g.drawLine(MenuScreen.screenWidth >> 2, 5 + i1 * 20 + (i2 + 3) * (Sprite.frames[119][1].height >> 1) + i2 * MenuScreen.menuCursor.height, 3 * (MenuScreen.screenWidth >> 2), 5 + i1 * 20 + (i2 + 3) * (Sprite.frames[119][1].height >> 1) + i2 * MenuScreen.menuCursor.height);
                Sprite.frames[116][0].draw(g, (MenuScreen.screenWidth >> 1) + 10, (i2 + 3) * (Sprite.frames[119][1].height >> 1) + i2 * MenuScreen.menuCursor.height - (Sprite.frames[117][0].height >> 1) + 8 + i1 * Sprite.frames[117][0].height);
                Sprite.frames[116][1].draw(g, (MenuScreen.screenWidth >> 1) + Sprite.frames[117][1].width + 10, (i2 + 3) * (Sprite.frames[119][1].height >> 1) + i2 * MenuScreen.menuCursor.height - (Sprite.frames[117][0].height >> 1) + 8 + i1 * Sprite.frames[117][0].height);
            }

        }

        for (int i1 = 0; i1 < 2; i1++)
        {
            MenuScreen.menuCursor.draw(g, (MenuScreen.screenWidth >> 1) - MenuScreen.menuCursor.width, (i1 + 3) * (Sprite.frames[119][1].height >> 1) + i1 * MenuScreen.menuCursor.height);
        }
        // The saved-level markers use halfWidth for row 0 and halfHeight for row 1, stepping one
        // frames[117][0] height per level.
        Sprite.frames[118][0].draw(g, MenuScreen.screenWidth >> 1, 3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + 8 + MenuScreen.halfWidth * Sprite.frames[117][0].height);
        Sprite.frames[118][1].draw(g, (MenuScreen.screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5, 3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + 8 + MenuScreen.halfWidth * Sprite.frames[117][0].height);
        Sprite.frames[118][0].draw(g, MenuScreen.screenWidth >> 1, 4 * (Sprite.frames[119][1].height >> 1) + MenuScreen.menuCursor.height - (Sprite.frames[117][0].height >> 1) + 8 + MenuScreen.halfHeight * Sprite.frames[117][0].height);
        Sprite.frames[118][1].draw(g, (MenuScreen.screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5, 4 * (Sprite.frames[119][1].height >> 1) + MenuScreen.menuCursor.height - (Sprite.frames[117][0].height >> 1) + 8 + MenuScreen.halfHeight * Sprite.frames[117][0].height);
        // The moving cursor uses innerPage and currentLevel2, so it can sit apart from the saved
        // markers until Fire is pressed.
        MenuScreen.cursorSprite.draw(g, (MenuScreen.screenWidth >> 1) - MenuScreen.menuCursor.width, (3 + MenuScreen.innerPage) * (Sprite.frames[119][1].height >> 1) + MenuScreen.innerPage * MenuScreen.menuCursor.height);
        Sprite.frames[117][0].draw(g, (MenuScreen.screenWidth >> 1) + 10, (3 + MenuScreen.innerPage) * (Sprite.frames[119][1].height >> 1) + MenuScreen.innerPage * MenuScreen.menuCursor.height - (Sprite.frames[117][0].height >> 1) + 8 + MenuScreen.currentLevel2 * Sprite.frames[117][0].height);
        Sprite.frames[117][1].draw(g, (MenuScreen.screenWidth >> 1) + Sprite.frames[117][1].width + 10, (3 + MenuScreen.innerPage) * (Sprite.frames[119][1].height >> 1) + MenuScreen.innerPage * MenuScreen.menuCursor.height - (Sprite.frames[117][0].height >> 1) + 8 + MenuScreen.currentLevel2 * Sprite.frames[117][0].height);
        MenuScreen.shopPanel.draw(g, (MenuScreen.screenWidth >> 1) - (MenuScreen.menuCursor.width >> 1) - (MenuScreen.labelSprite1.width >> 1), 3 * (Sprite.frames[119][1].height >> 1) + (MenuScreen.menuCursor.height >> 1) - (Sprite.frames[19][4].height >> 1));
        MenuScreen.musicIcon.draw(g, (MenuScreen.screenWidth >> 1) - (MenuScreen.menuCursor.width >> 1) - (MenuScreen.detailPanel.width >> 1), MenuScreen.menuCursor.height + 4 * (Sprite.frames[119][1].height >> 1) + (MenuScreen.menuCursor.height >> 1) - (Sprite.frames[19][4].height >> 1));
        MenuScreen.footerSprite.draw(g, (MenuScreen.screenWidth >> 1) + Sprite.frames[117][1].width, (MenuScreen.screenHeight >> 1) - (MenuScreen.footerSprite.height >> 1) - 10);
        MenuScreen.footerSprite.draw(g, (MenuScreen.screenWidth >> 1) + Sprite.frames[117][1].width, (MenuScreen.screenHeight >> 1) - 3 * (MenuScreen.footerSprite.height >> 1) - 20);
        g.translate(0, -30);
        // The sure.png and back.png buttons load on first paint and are then reused. They are
        // drawn after the translation is undone, so they stay 2 pixels from the real bottom
        // corners.
        if (MenuScreen.resultPanel == null)
        {
            MenuScreen.resultPanel = new Sprite("sure.png");
        }
        MenuScreen.resultPanel.draw(g, 2, MenuScreen.screenHeight - MenuScreen.resultPanel.height - 2);
        if (MenuScreen.backButton == null)
        {
            MenuScreen.backButton = new Sprite("back.png");
        }
        MenuScreen.backButton.draw(g, MenuScreen.screenWidth - MenuScreen.backButton.width - 2, MenuScreen.screenHeight - MenuScreen.backButton.height - 2);
    }

}
