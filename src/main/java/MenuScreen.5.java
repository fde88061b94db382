import java.io.IOException;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen implements Runnable, CommandListener {
    public static GameState primaryState;
    public static GameState activeState;
    private Image[] flagImages = new Image[6];
    private int buttonCount;
    public int columnOffset;
    private int columnCount;

    private static boolean initialized;
    private static boolean animationsReady;
    private static int animTick;

    private int cursorRow;
    private static String[] labels;
    private static String[] descriptions;
    private static int maxHealthShifted;
    private static boolean firstFrame;
    private static int spacing;

    public static Font font;
    public static Font boldFont;

    public static byte itemGap;
    public static byte charWidth;

    private static byte[][] byteMatrix;
    private static boolean confirmPending;

    private static boolean hasWeapons;
    private static Sprite menuCursor;
    private static Sprite selectedSprite;
    private static Sprite pausePanel;

    private boolean clickLocked = false;

    private static Sprite buttonPanel;
    private static Sprite arrowSprite;
    private static Image logoImage;
    private static Image bannerImage;

    static boolean exitRequested;

    private static Sprite cursorSprite;
    private static Sprite footerSprite2;
    private static Sprite bottomPanel;
    private static Sprite headerAltSprite;
    private static Sprite iconSprite;
    private static Sprite centerPanel;

    private int hintCount = 0;

    private boolean firstPlay = true;
    private boolean noRoleSelected = false;

    private Font currentFont;
    private int animTick2 = 0;
    private int textScroll = 0;
    private int animTick22 = 0;
    private int textScroll2 = 0;
    private static Sprite overlayPanel;

    private boolean showDetails = false;
    private int selectedRow = 0;
    private int hoverRow = 0;
    private int scrollOffset = 0;
    private int sideOffset = 0;
    private static Sprite buttonSprite;

    private int introPage = 0;
    private int pageCount = 0;
    private int pageIndex = 0;

    private static Sprite menuPanelSprite;
    private static Sprite labelSprite1;
    private static Sprite listOpenSprite;
    private static Sprite detailPanel;

    private boolean gridOpen = false;
    private int gridIndex = 0;
    private int gridColumn = 0;
    private int gridAnchor = 0;
    private int gridValueA = 0;
    private int gridValueB = 0;
    private int gridValueC = 0;

    private String[][] menuItems = {{"", "", "", ""},
            {TextTable.getText(96), TextTable.getText(81), TextTable.getText(82), TextTable.getText(83)},
            {"R\u1eebng r\u1eadm", "Cao nguy\u00ean", "\u0110\u00e1y bi\u1ec3n", "T\u1ed5ng b\u1ed9"}};

    private static Sprite gridPanel;
    private static Sprite healthSprite;
    private static Sprite footerPanel;
    private boolean listOpen = false;
    private int colorRow = 0;
    private int colorRowTarget = 0;
    private int listAnchor = 0;
    private int listSavedA = 0;
    private int listSavedB = 0;

    private Image backgroundImage;
    private Image help1Image;

    private String introText = "Ti\u00eau di\u1ec7t \u0111\u1ed9i kia, s\u1ed1 l\u01b0\u1ee3ng quy\u1ebft \u0111\u1ecbnh th\u1eafng b\u1ea1i. (R\u1ea5t vui !)                \n";
    private String captureText = "C\u01b0\u1edbp l\u1ea5y c\u1edd c\u1ee7a \u0111\u1ed1i ph\u01b0\u01a1ng, s\u1ed1 l\u01b0\u1ee3ng quy\u1ebft \u0111\u1ecbnh th\u1eafng b\u1ea1i .                 \n";
    private String conquestText = "Chi\u1ebfm l\u0129nh nh\u1eefng \u0111i\u1ec3m kh\u1ed1ng ch\u1ebf \u0111\u1ec3 l\u1ea5y \u0111\u01b0\u1ee3c n\u0103ng l\u01b0\u1ee3ng.                     \n";

    public static byte currentSlot;

    public static byte[] keyBuffer;

    public static int screenWidth;
    public static int screenHeight;
    public int textBaseline;

    public byte margin = 20;
    public boolean hasMenuBackground;

    private byte[] itemKinds;
    private String[] itemTexts;
    private String[][] itemLines;
    private Sprite[] extraSprites;
    public Sprite[] scrollArrows;
    private int[] itemHeights;

    private byte currentMenu = -1;
    private byte itemCount;
    private int scrollBase;
    private int cursor2;
    private int cursorBase;
    private int highlightY;
    private int scrollTarget;
    private int scrollStep;
    private int itemsPerPage;
    private int pageNumber;
    private boolean isTextPage;
    private int lastY;
    private boolean scoreSet;
    private Image cloudImage;

    /**
     * Draws the current menu in two passes: first the shared item list, laid out top-down from
     * margin, then the extras for the menu id held in currentMenu. The final layout y is kept in
     * lastY.
     */
    public final void paintScreen(Graphics g) {
        int firstTitle = 1;
        int y = this.margin;
        // The visible window of selectable items runs from cursorBase to cursorBase + scrollBase,
        // both ends inclusive.
        int lastVisible = cursorBase + scrollBase;
        int selectable = 0;
        g.setFont(font);
        int arrowDrawn = 0;

        for (int index = 0; index < itemCount; index++) {
            switch (itemKinds[index]) {
            case 0:
                if (extraSprites[index] != null) {
                    // Minus binds tighter than shift, so this is (screenWidth - width) >> 1, which
                    // centres the sprite horizontally.
                    extraSprites[index].draw(g, screenWidth - extraSprites[index].width >> 1, y);
                }
                if (extraSprites[index] != null) {
                    y += extraSprites[index].height;
                }
                y += 4;
                break;

            // Kind 3 is a text block: either wrapped lines in itemLines, or a single title in
            // itemTexts.
            case 3:
                // Anchor 17 (HCENTER | TOP) centres each string on x = screenWidth / 2.
                g.setColor(15654382);
                if (itemLines[index] != null) {
                    int start = 0;
                    int end = itemLines[index].length;
                    // On a text page only one page of lines is shown. For example, pageNumber 2
                    // with itemsPerPage 5 shows lines 10 to 14, and end is cut to the array length
                    // so a short last page stays in bounds.
                    if (isTextPage) {
                        start = pageNumber * itemsPerPage;
                        end = start + itemsPerPage;
                        if (end > itemLines[index].length) {
                            end = itemLines[index].length;
                        }
                    }
                    for (int line = start; line < end; line++) {
                        g.drawString(itemLines[index][line], screenWidth >> 1, y + textBaseline - 1, 17);
                        y += charWidth;
                    }
                } else if (itemTexts[index] != null) {
                    g.setFont(font);
                    // Only the first title drawn in each frame gets the bold shadow, offset one
                    // pixel left and one down. firstTitle is cleared so later titles are drawn
                    // plain.
                    if (firstTitle != 0) {
                        firstTitle = 0;
                        g.setColor(-11903629);
                        g.setFont(boldFont);
                        g.drawString(itemTexts[index], (screenWidth >> 1) - 1, y + textBaseline + 1 - 1, 17);
                        // The main text colour is set only after the shadow, so the normal draw
                        // below prints over the shadow.
                        g.setColor(-5459259);
                    }
                    g.drawString(itemTexts[index], screenWidth >> 1, y + textBaseline - 1, 17);
                    y += charWidth;
                }
                y += 4;
                break;

            case 4: {
                // The rule spans 100/255 of the screen width. At a width of 240 that is 94 px,
                // starting at x = (240 - 94) >> 1 = 73.
                int lineWidth = screenWidth * 100 / 255;
                int lineX = screenWidth - lineWidth >> 1;
                int lineY = y + 2;
                g.setColor(-1);
                g.drawLine(lineX, lineY, lineX + lineWidth, lineY);
                y += 4;
                break;
            }

            case 5:
                y += 2;
                break;

            // Any other kind is a selectable entry. selectable counts only these entries, so
            // cursor2, cursorBase and itemHeights are all indexed by selectable position, not by
            // item index.
            default:
                // The y of the entry under the cursor becomes the scroll target. On the first
                // frame highlightY is snapped straight to it, so the highlight does not slide in
                // from 0.
                if (selectable == cursor2) {
                    scrollTarget = y;
                    if (firstFrame) {
                        highlightY = scrollTarget;
                        firstFrame = false;
                    }
                    // scrollStep holds the width of the selected label plus spacing.
                    scrollStep = font.stringWidth(itemTexts[index]) + spacing;
                }
                if (selectable >= cursorBase && selectable <= lastVisible) {
                    // itemHeights holds a brightness from 0 to 255 per selectable entry. 255 draws
                    // white. Lower values are tinted blue, e.g. 200 gives (163, 152, 200), with
                    // red and green clamped at 0.
                    int level = itemHeights[selectable];
                    if (level != 255) {
                        // Entries below full brightness get a blue tint
                        int red;
                        if ((red = level - 37) < 0) {
                            red = 0;
                        }
                        int green;
                        if ((green = level - 48) < 0) {
                            green = 0;
                        }
                        g.setColor(red, green, level);
                    } else {
                        g.setColor(level, level, level);
                    }
                    g.drawString(itemTexts[index], screenWidth >> 1, y + textBaseline - 1, 17);
                    y += itemGap;
                    // An entry directly followed by a text block is pulled up 8 px so the block
                    // sits close to it. The index check keeps index + 1 inside the array.
                    if (index != itemCount - 1 && itemKinds[index + 1] == 3) {
                        y -= 8;
                    }
                } else {
                    // An entry outside the window takes no height: this -4 cancels the +4 added at
                    // the end of every item.
                    y -= 4;
                    // The up arrow is drawn at most once, above the first visible entry.
                    // arrowDrawn stops repeats for every hidden entry above the window.
                    if (selectable < cursorBase && arrowDrawn == 0) {
                        arrowDrawn = 1;
                        scrollArrows[1].draw(g, screenWidth - scrollArrows[1].width >> 1,
                                y - scrollArrows[1].height - 3);
                    }
                    if (selectable > lastVisible) {
                        arrowDrawn = 1;
                        // The down arrow is centred using the width of scrollArrows[1], so both
                        // arrows must keep the same width.
                        scrollArrows[0].draw(g, screenWidth - scrollArrows[1].width >> 1, y + 3);
                    }
                }
                selectable++;
                break;
            }

            // Every item, whatever its kind, is followed by a 4 px gap.
            y += 4;
        }

        g.setColor(-1);
        // The second pass draws what each menu id adds on top of the list, using cursor2 and its
        // own state fields.
        switch (currentMenu) {
        case 0:
            // In menu 0 with a background, row markers are drawn for rows up to cursorRow. The
            // break below skips the footer buttons and the save dialog.
            if (hasMenuBackground) {
                for (int row = 0; row < cursorRow; row++) {
                    if (cursor2 == row) {
                        // (row * -3 + 6) gives 6, 3 and 0 for rows 0 to 2. This matches the
                        // half-height multiples used for those rows in the cases below, so the
                        // markers line up with the row under the cursor.
                        Sprite.frames[118][0].draw(g, (GameScreen.width >> 1) - 58 - animTick,
                                (GameScreen.height >> 1) - (row * -3 + 6) * (Sprite.frames[124][7].height >> 1));
                        Sprite.frames[118][1].draw(g, (GameScreen.width >> 1) + 44 + animTick,
                                (GameScreen.height >> 1) - (row * -3 + 6) * (Sprite.frames[124][7].height >> 1));
                    }
                    switch (row) {
                    case 0: {
                        Sprite left = Sprite.frames[124][7];
                        left.draw(g, (GameScreen.width >> 1) - left.width, (GameScreen.height >> 1) - 6 * (left.height >> 1));
                        Sprite right = Sprite.frames[124][1];
                        right.draw(g, GameScreen.width >> 1, (GameScreen.height >> 1) - 6 * (right.height >> 1));
                        break;
                    }
                    case 1: {
                        Sprite left = Sprite.frames[124][1];
                        left.draw(g, (GameScreen.width >> 1) - left.width, (GameScreen.height >> 1) - 3 * (left.height >> 1));
                        Sprite right = Sprite.frames[124][4];
                        right.draw(g, GameScreen.width >> 1, (GameScreen.height >> 1) - 3 * (right.height >> 1));
                        break;
                    }
                    case 2: {
                        Sprite left = Sprite.frames[124][1];
                        left.draw(g, (GameScreen.width >> 1) - left.width, GameScreen.height >> 1);
                        Sprite right = Sprite.frames[124][3];
                        right.draw(g, GameScreen.width >> 1, GameScreen.height >> 1);
                        break;
                    }
                    case 3: {
                        Sprite left = Sprite.frames[124][7];
                        left.draw(g, (GameScreen.width >> 1) - 5 * (Sprite.frames[123][0].width / 6) - 3,
                                (GameScreen.height >> 1) + 3 * (left.height >> 1));
                        Sprite right = Sprite.frames[123][0];
                        right.draw(g, (GameScreen.width >> 1) - right.width / 6, (GameScreen.height >> 1) + 3 * (right.height >> 1));
                        break;
                    }
                    case 4: {
                        Sprite left = Sprite.frames[87][1];
                        // Rows 4 and 5 use a fixed 50 px pitch from y = 75 instead of half-height
                        // multiples.
                        left.draw(g, (GameScreen.width >> 1) - left.width, 75 + row * 50 - (left.height >> 1));
                        Sprite right = Sprite.frames[87][4];
                        right.draw(g, GameScreen.width >> 1, 75 + row * 50 - (right.height >> 1));
                        break;
                    }
                    case 5: {
                        Sprite left = Sprite.frames[87][5];
                        left.draw(g, (GameScreen.width >> 1) - left.width, 75 + row * 50 - (left.height >> 1));
                        Sprite right = Sprite.frames[87][1];
                        right.draw(g, GameScreen.width >> 1, 75 + row * 50 - (right.height >> 1));
                        break;
                    }
                    default:
                        break;
                    }
                }
                break;
            }
            // The side markers show only once the matching flags are set. animTick moves them
            // outward in opposite directions.
            if (initialized) {
                Sprite.frames[118][0].draw(g, (GameScreen.width >> 1) - 54 - animTick,
                        GameScreen.height - 3 * (Sprite.frames[118][0].height >> 1));
            }
            if (animationsReady) {
                Sprite.frames[118][1].draw(g, (GameScreen.width >> 1) + 42 + animTick,
                        GameScreen.height - 3 * (Sprite.frames[118][0].height >> 1));
            }
            // The extended layout has one more button index: case 2 draws the cloud image. Its
            // other indices run one step ahead of the plain layout below, so the same sprite pair
            // has different numbers in the two switches.
            if (GameState.extendedMenu) {
                switch (this.buttonCount) {
                case 0: {
                    Sprite left = Sprite.frames[124][0];
                    left.draw(g, (GameScreen.width >> 1) - left.width, GameScreen.height - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][1];
                    right.draw(g, GameScreen.width >> 1, GameScreen.height - 3 * (right.height >> 1));
                    break;
                }
                case 1: {
                    Sprite left = Sprite.frames[124][2];
                    left.draw(g, (GameScreen.width >> 1) - left.width, GameScreen.height - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][1];
                    right.draw(g, GameScreen.width >> 1, GameScreen.height - 3 * (right.height >> 1));
                    break;
                }
                case 2:
                    System.out.println("beyond");
                    // Anchor 36 is LEFT | BOTTOM. The x is centred by hand, and the image is
                    // placed so its bottom edge sits near the bottom of the screen.
                    g.drawImage(cloudImage, GameScreen.width - cloudImage.getWidth() >> 1,
                            GameScreen.height + 2 - (cloudImage.getHeight() >> 2), 36);
                    break;
                case 3: {
                    Sprite left = Sprite.frames[124][1];
                    left.draw(g, (GameScreen.width >> 1) - left.width, GameScreen.height - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][3];
                    right.draw(g, GameScreen.width >> 1, GameScreen.height - 3 * (right.height >> 1));
                    break;
                }
                case 4: {
                    Sprite left = Sprite.frames[124][1];
                    left.draw(g, (GameScreen.width >> 1) - left.width, GameScreen.height - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][4];
                    right.draw(g, GameScreen.width >> 1, GameScreen.height - 3 * (right.height >> 1));
                    break;
                }
                case 5: {
                    Sprite left = Sprite.frames[124][5];
                    left.draw(g, (GameScreen.width >> 1) - left.width, GameScreen.height - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][1];
                    right.draw(g, GameScreen.width >> 1, GameScreen.height - 3 * (right.height >> 1));
                    break;
                }
                case 6: {
                    Sprite single = Sprite.frames[125][0];
                    single.draw(g, (GameScreen.width >> 1) - (single.width >> 1), GameScreen.height - 3 * (single.height >> 1));
                    break;
                }
                case 7: {
                    Sprite left = Sprite.frames[124][6];
                    left.draw(g, (GameScreen.width >> 1) - left.width, GameScreen.height - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][1];
                    right.draw(g, GameScreen.width >> 1, GameScreen.height - 3 * (right.height >> 1));
                    break;
                }
                default:
                    break;
                }
            } else {
                switch (this.buttonCount) {
                case 0: {
                    Sprite left = Sprite.frames[124][0];
                    left.draw(g, (GameScreen.width >> 1) - left.width, GameScreen.height - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][1];
                    right.draw(g, GameScreen.width >> 1, GameScreen.height - 3 * (right.height >> 1));
                    break;
                }
                case 1: {
                    Sprite left = Sprite.frames[124][2];
                    left.draw(g, (GameScreen.width >> 1) - left.width, GameScreen.height - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][1];
                    right.draw(g, GameScreen.width >> 1, GameScreen.height - 3 * (right.height >> 1));
                    break;
                }
                case 2: {
                    Sprite left = Sprite.frames[124][1];
                    left.draw(g, (GameScreen.width >> 1) - left.width, GameScreen.height - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][3];
                    right.draw(g, GameScreen.width >> 1, GameScreen.height - 3 * (right.height >> 1));
                    break;
                }
                case 3: {
                    Sprite left = Sprite.frames[124][1];
                    left.draw(g, (GameScreen.width >> 1) - left.width, GameScreen.height - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][4];
                    right.draw(g, GameScreen.width >> 1, GameScreen.height - 3 * (right.height >> 1));
                    break;
                }
                case 4: {
                    Sprite left = Sprite.frames[124][5];
                    left.draw(g, (GameScreen.width >> 1) - left.width, GameScreen.height - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][1];
                    right.draw(g, GameScreen.width >> 1, GameScreen.height - 3 * (right.height >> 1));
                    break;
                }
                case 5: {
                    Sprite single = Sprite.frames[125][0];
                    single.draw(g, (GameScreen.width >> 1) - (single.width >> 1), GameScreen.height - 3 * (single.height >> 1));
                    break;
                }
                case 6: {
                    Sprite left = Sprite.frames[124][6];
                    left.draw(g, (GameScreen.width >> 1) - left.width, GameScreen.height - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][1];
                    right.draw(g, GameScreen.width >> 1, GameScreen.height - 3 * (right.height >> 1));
                    break;
                }
                default:
                    break;
                }
            }
            // The box width is estimated from the longer line's character count times the width of
            // one wide glyph, plus 2 px. The clip keeps the fill inside the box.
            if (confirmPending) {
                int glyphWidth = font.charWidth('\u4e2d');
                String[] lines = {"Kh\u00f4ng c\u00f3 l\u01b0u tr\u1eef \uff01",
                        "V\u01b0\u1ee3t qua c\u1eeda \u1ea3i t\u1ef1 \u0111\u1ed9ng l\u01b0u tr\u1eef"};
                g.setClip(screenWidth - lines[1].length() * glyphWidth - 2 >> 1, screenHeight >> 1,
                        screenWidth - (screenWidth - lines[1].length() * glyphWidth - 2), 5 + lines.length * font.getHeight());
                PixelFill.drawFill(g, maxHealthShifted, screenWidth - lines[1].length() * glyphWidth - 2 >> 1, screenHeight >> 1,
                        screenWidth - (screenWidth - lines[1].length() * glyphWidth - 2), 5 + lines.length * font.getHeight());
                for (int line = 0; line < lines.length; line++) {
                    g.drawString(lines[line], screenWidth >> 1, (screenHeight >> 1) + line * font.getHeight(), 17);
                }
                // The clip must be reset to the full screen, or later drawing this frame would be
                // cut to the box.
                g.setClip(0, 0, screenWidth, screenHeight);
            }
            break;

        case 1: {
            g.setColor(851712);
            // These are counts of border tiles, measured in tile widths. The loops below use <=,
            // so one more tile is drawn than the count.
            int columns = (Sprite.frames[111][0].width - Sprite.frames[112][0].width) / Sprite.frames[113][0].width;
            int rows = (2 * Sprite.frames[111][0].height - Sprite.frames[112][0].height - Sprite.frames[113][0].height)
                    / Sprite.frames[113][0].width;
            Sprite.frames[111][0].draw(g, screenWidth >> 1, 2 * (screenHeight >> 3));
            Sprite.frames[111][1].draw(g, (screenWidth >> 1) + Sprite.frames[111][0].width,
                    2 * (screenHeight >> 3) + 2 * Sprite.frames[111][0].height);
            Sprite.frames[112][0].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[111][0].width - Sprite.frames[112][0].width,
                    2 * (screenHeight >> 3) + Sprite.frames[113][0].height);
            Sprite.frames[112][1].draw(g, screenWidth >> 1,
                    2 * (screenHeight >> 3) + 3 * Sprite.frames[111][0].height - Sprite.frames[112][1].height
                            - Sprite.frames[113][0].height);
            for (int column = 0; column <= columns; column++) {
                Sprite.frames[113][0].draw(g, (screenWidth >> 1) + Sprite.frames[111][0].width + column * 10,
                        2 * (screenHeight >> 3) + Sprite.frames[113][0].height);
                Sprite.frames[113][0].draw(g, (screenWidth >> 1) + Sprite.frames[112][0].width - 5 + column * 10,
                        2 * (screenHeight >> 3) + 3 * Sprite.frames[111][0].height - Sprite.frames[112][1].height);
            }
            for (int row = 0; row <= rows; row++) {
                Sprite.frames[113][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[111][0].width - Sprite.frames[113][0].height,
                        2 * (screenHeight >> 3) + Sprite.frames[113][0].height + Sprite.frames[112][0].height + row * 10);
                Sprite.frames[113][1].draw(g, screenWidth >> 1, 2 * (screenHeight >> 3) + Sprite.frames[111][0].height + row * 10);
            }

            // Moving back to entry 0 clears clickLocked, which hides its warning box.
            if (cursor2 == 0) {
                clickLocked = false;
            }
            String s = "L\u1ef1a ch\u1ecdn    Ti\u1ec3u \u0111\u1ed9i tinh anh , ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5 d\u00f2 x\u00e9t r\u1eebng r\u1eadm Amazon              .";
            String s1 = "L\u1ef1a ch\u1ecdn th\u00e0nh vi\u00ean Ti\u1ec3u \u0111\u1ed9i , ho\u00e0n th\u00e0nh hu\u1ea5n luy\u1ec7n Ti\u1ec3u \u0111\u1ed9i R\u1eafn h\u1ed5 mang                .";
            currentFont = boldFont;
            int textX = (screenWidth >> 1) + 15;
            int textY = (screenHeight >> 1) - 60;
            // Only the selected entry's description scrolls. The other entry's counters are reset
            // so it starts from the top when selected again.
            if (cursor2 == 0) {
                cursorSprite.draw(g, (screenWidth >> 1) - menuCursor.width, screenHeight >> 2);
                animTick2++;
                animTick22 = 0;
                textScroll2 = 0;
                int lineCount = wrapText(s, 70, boldFont, '\n').length;
                // The scroll advances once every three frames. Each step moves boldFont height / 8
                // px. textScroll wraps to 0 after passing (lineCount - 1) * 16; with 4 lines it
                // resets after reaching 49.
                if (animTick2 % 3 == 1) {
                    if (textScroll <= lineCount - 1 << 4) {
                        textScroll++;
                    } else {
                        textScroll = 0;
                    }
                }
                drawTextClipped(g, textX, textY, 70, 105, textScroll * (boldFont.getHeight() >> 3),
                        wrapText(s, 70, boldFont, '\n'));
            } else {
                cursorSprite.draw(g, (screenWidth >> 1) - menuCursor.width, (screenHeight >> 2) + (screenHeight >> 2));
                animTick22++;
                animTick2 = 0;
                textScroll = 0;
                int lineCount = wrapText(s1, 70, boldFont, '\n').length;
                if (animTick22 % 3 == 1) {
                    // This entry allows lineCount * 16 steps, 16 more than the first entry, before
                    // wrapping.
                    if (textScroll2 <= lineCount << 4) {
                        textScroll2++;
                    } else {
                        textScroll2 = 0;
                    }
                }
                drawTextClipped(g, textX, textY, 70, 105, textScroll2 * (boldFont.getHeight() >> 3),
                        wrapText(s1, 70, boldFont, '\n'));
            }
            menuCursor.draw(g, (screenWidth >> 1) - menuCursor.width, screenHeight >> 2);
            Sprite.frames[2][0].draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) - Sprite.frames[2][0].width,
                    (screenHeight >> 2) + (menuCursor.height >> 1) - Sprite.frames[2][0].height / 2);
            Sprite.frames[2][2].draw(g, (screenWidth >> 1) - (menuCursor.width >> 1),
                    (screenHeight >> 2) + (menuCursor.height >> 1) - Sprite.frames[2][0].height / 2);
            footerSprite2.draw(g, (screenWidth >> 1) - footerSprite2.width / 2, screenHeight - footerSprite2.height - 10);
            menuCursor.draw(g, (screenWidth >> 1) - menuCursor.width, screenHeight >> 1);
            Sprite.frames[2][1].draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) - Sprite.frames[2][0].width,
                    (screenHeight >> 1) + (menuCursor.height >> 1) - Sprite.frames[2][0].height / 2);
            Sprite.frames[2][2].draw(g, (screenWidth >> 1) - (menuCursor.width >> 1),
                    (screenHeight >> 1) + (menuCursor.height >> 1) - Sprite.frames[2][0].height / 2);
            footerSprite2.draw(g, (screenWidth >> 1) - footerSprite2.width / 2, screenHeight - footerSprite2.height - 10);
            menuCursor.draw(g, (screenWidth >> 1) - menuCursor.width, screenHeight >> 2);
            Sprite.frames[2][0].draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) - Sprite.frames[2][0].width,
                    (screenHeight >> 2) + (menuCursor.height >> 1) - Sprite.frames[2][0].height / 2);
            Sprite.frames[2][2].draw(g, (screenWidth >> 1) - (menuCursor.width >> 1),
                    (screenHeight >> 2) + (menuCursor.height >> 1) - Sprite.frames[2][0].height / 2);
            footerSprite2.draw(g, (screenWidth >> 1) - footerSprite2.width / 2, screenHeight - footerSprite2.height - 10);
            // With weapons and no lock there is no dialog to show, so drawing ends here.
            if (hasWeapons && !clickLocked) {
                break;
            }
            // The colour is saved here and restored at the end, so the dialog's white does not
            // carry into later drawing.
            int savedColor = g.getColor();
            g.setColor(-1);
            g.setFont(font);
            int glyphWidth = font.charWidth('\u4e2d');
            int boxY = (screenHeight >> 2) + (screenHeight >> 2) + cursorSprite.height + 5;
            String s2 = "Tr\u00f2 ch\u01a1i m\u1edbi s\u1ebd x\u00f3a b\u1ecf l\u01b0u tr\u1eef ";
            String s3 = "c\u0169 , x\u00e1c nh\u1eadn ti\u1ebfp t\u1ee5c ?";
            String s4 = "C\u1ea7n k\u00edch ho\u1ea1t ch\u1ebf \u0111\u1ed9 Chi\u1ebfn d\u1ecbch \uff01";
            // Without weapons the two-line box is shown. When clickLocked is set, a one-line box
            // is drawn at the same boxY.
            if (!hasWeapons) {
                g.setClip(screenWidth - s2.length() * glyphWidth - 2 >> 1, boxY,
                        screenWidth - (screenWidth - s2.length() * glyphWidth - 2), 5 + 2 * font.getHeight());
                PixelFill.drawFill(g, maxHealthShifted, screenWidth - s2.length() * glyphWidth - 2 >> 1, boxY,
                        screenWidth - (screenWidth - s2.length() * glyphWidth - 2), 5 + 2 * font.getHeight());
                g.drawString(s2, screenWidth >> 1, boxY + 2, 17);
                g.drawString(s3, screenWidth >> 1, boxY + font.getHeight() + 2, 17);
            }
            if (clickLocked) {
                g.setClip(screenWidth - s4.length() * glyphWidth - 2 >> 1, boxY,
                        screenWidth - (screenWidth - s4.length() * glyphWidth - 2), 5 + font.getHeight());
                PixelFill.drawFill(g, maxHealthShifted, screenWidth - s4.length() * glyphWidth - 2 >> 1, boxY,
                        screenWidth - (screenWidth - s4.length() * glyphWidth - 2), 5 + font.getHeight());
                g.drawString(s4, screenWidth >> 1, boxY + 2, 17);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(savedColor);
            break;
        }

        case 2:
            g.setColor(851712);
            overlayPanel.draw(g, (screenWidth >> 1) - (centerPanel.width >> 1), screenHeight - 5 * (centerPanel.height >> 2));
            for (int line = 0; line < 4; line++) {
                // Four guide lines, 20 px apart, are drawn under the selected row. Their y uses
                // the same row formula as the cursor slots.
                g.drawLine(screenWidth >> 2,
                        5 + line * 20 + (3 + selectedRow) * (Sprite.frames[119][1].height >> 1) + selectedRow * menuCursor.height,
                        3 * (screenWidth >> 2),
                        5 + line * 20 + (3 + selectedRow) * (Sprite.frames[119][1].height >> 1) + selectedRow * menuCursor.height);
            }
            for (int row = 0; row < 3; row++) {
                menuCursor.draw(g, (screenWidth >> 1) - menuCursor.width,
                        (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height);
            }
            // While details are closed, only the selected row shows its icons and four options.
            // The break skips the detail view below.
            if (!showDetails) {
                for (int row = 0; row < 3; row++) {
                    if (row == selectedRow) {
                        cursorSprite.draw(g, (screenWidth >> 1) - menuCursor.width,
                                (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height);
                        for (int slot = 0; slot < 3; slot++) {
                            Sprite.frames[19][4].draw(g,
                                    (screenWidth >> 1) - (menuCursor.width >> 1) - 3 * (Sprite.frames[19][4].width >> 1),
                                    slot * menuCursor.height + (slot + 3) * (Sprite.frames[119][1].height >> 1)
                                            + (menuCursor.height >> 1) - (Sprite.frames[19][4].height >> 1));
                            Sprite.frames[19][slot + sideOffset].draw(g,
                                    (screenWidth >> 1) - (menuCursor.width >> 1) - (Sprite.frames[19][4].width >> 1),
                                    slot * menuCursor.height + (slot + 3) * (Sprite.frames[119][1].height >> 1)
                                            + (menuCursor.height >> 1) - (Sprite.frames[19][4].height >> 1));
                            Sprite.frames[19][5].draw(g,
                                    (screenWidth >> 1) - (menuCursor.width >> 1) + (Sprite.frames[19][4].width >> 1),
                                    slot * menuCursor.height + (slot + 3) * (Sprite.frames[119][1].height >> 1)
                                            + (menuCursor.height >> 1) - (Sprite.frames[19][4].height >> 1));
                        }
                        for (int option = 0; option < 4; option++) {
                            Sprite.frames[116][0].draw(g, (screenWidth >> 1) + 10,
                                    (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                            - (Sprite.frames[117][0].height >> 1) + (option << 2) + option * Sprite.frames[117][0].height);
                            Sprite.frames[116][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10,
                                    (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                            - (Sprite.frames[117][0].height >> 1) + (option << 2) + option * Sprite.frames[117][0].height);
                            // labels holds four entries per group, indexed by option + (sideOffset
                            // + row) * 4. Shift binds looser than plus. For example, sideOffset 1
                            // and row 2 use labels 12 to 15.
                            g.drawString(labels[option + (sideOffset + selectedRow << 2)], (screenWidth >> 1) + 20,
                                    (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                            - (Sprite.frames[117][0].height >> 1) + (option << 2) + option * Sprite.frames[117][0].height,
                                    0);
                            // sideOffset 0 shows only the down arrow; any other value shows only
                            // the up arrow.
                            if (sideOffset == 0) {
                                Sprite.frames[119][1].draw(g, (screenWidth >> 2) - 5, screenHeight - 2 * Sprite.frames[119][1].height);
                            } else {
                                Sprite.frames[119][0].draw(g, (screenWidth >> 2) - 5, 5);
                            }
                        }
                    }
                }
                break;
            }
            // In the detail view the four options of row scrollOffset are listed. The hovered one
            // uses the highlighted frames (117) instead of the plain ones (116).
            for (int row = 0; row < 4; row++) {
                if (row == scrollOffset) {
                    cursorSprite.draw(g, (screenWidth >> 1) - menuCursor.width,
                            (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height);
                    for (int slot = 0; slot < 3; slot++) {
                        Sprite.frames[19][4].draw(g,
                                (screenWidth >> 1) - (menuCursor.width >> 1) - 3 * (Sprite.frames[19][4].width >> 1),
                                slot * menuCursor.height + (slot + 3) * (Sprite.frames[119][1].height >> 1)
                                        + (menuCursor.height >> 1) - (Sprite.frames[19][4].height >> 1));
                        Sprite.frames[19][slot + sideOffset].draw(g,
                                (screenWidth >> 1) - (menuCursor.width >> 1) - (Sprite.frames[19][4].width >> 1),
                                slot * menuCursor.height + (slot + 3) * (Sprite.frames[119][1].height >> 1)
                                        + (menuCursor.height >> 1) - (Sprite.frames[19][4].height >> 1));
                        Sprite.frames[19][5].draw(g,
                                (screenWidth >> 1) - (menuCursor.width >> 1) + (Sprite.frames[19][4].width >> 1),
                                slot * menuCursor.height + (slot + 3) * (Sprite.frames[119][1].height >> 1)
                                        + (menuCursor.height >> 1) - (Sprite.frames[19][4].height >> 1));
                    }
                }
                if (row == hoverRow) {
                    Sprite.frames[117][0].draw(g, (screenWidth >> 1) + 10,
                            (3 + scrollOffset) * (Sprite.frames[119][1].height >> 1) + scrollOffset * menuCursor.height
                                    - (Sprite.frames[117][0].height >> 1) + (row << 2) + row * Sprite.frames[117][0].height);
                    Sprite.frames[117][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10,
                            (3 + scrollOffset) * (Sprite.frames[119][1].height >> 1) + scrollOffset * menuCursor.height
                                    - (Sprite.frames[117][0].height >> 1) + (row << 2) + row * Sprite.frames[117][0].height);
                } else {
                    Sprite.frames[116][0].draw(g, (screenWidth >> 1) + 10,
                            (3 + scrollOffset) * (Sprite.frames[119][1].height >> 1) + scrollOffset * menuCursor.height
                                    - (Sprite.frames[117][0].height >> 1) + (row << 2) + row * Sprite.frames[117][0].height);
                    Sprite.frames[116][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10,
                            (3 + scrollOffset) * (Sprite.frames[119][1].height >> 1) + scrollOffset * menuCursor.height
                                    - (Sprite.frames[117][0].height >> 1) + (row << 2) + row * Sprite.frames[117][0].height);
                }
                g.drawString(labels[row + (sideOffset + scrollOffset << 2)], (screenWidth >> 1) + 20,
                        (3 + scrollOffset) * (Sprite.frames[119][1].height >> 1) + scrollOffset * menuCursor.height
                                - (Sprite.frames[117][0].height >> 1) + (row << 2) + row * Sprite.frames[117][0].height,
                        0);
            }
            break;

        case 3:
            g.setColor(851712);
            Sprite.frames[10][0].draw(g, (screenWidth >> 1) - Sprite.frames[10][0].width, Sprite.frames[10][0].height >> 1);
            Sprite.frames[10][1].draw(g, screenWidth >> 1, Sprite.frames[10][0].height >> 1);
            buttonSprite.draw(g, (screenWidth >> 1) - bottomPanel.width / 2, Sprite.frames[10][0].height - bottomPanel.height / 2);
            g.drawLine(screenWidth >> 3, 3 * bottomPanel.height + 10, 7 * (screenWidth >> 3), 10 + 3 * bottomPanel.height);
            for (int mode = 0; mode < 3; mode++) {
                Sprite.frames[116][0].draw(g, (screenWidth >> 1) - Sprite.frames[116][0].width,
                        30 + (screenHeight >> 2) + (mode << 1) * Sprite.frames[116][0].height);
                Sprite.frames[116][1].draw(g, screenWidth >> 1,
                        30 + (screenHeight >> 2) + (mode << 1) * Sprite.frames[116][0].height);
                Sprite.frames[117][0].draw(g, (screenWidth >> 1) - Sprite.frames[116][0].width,
                        30 + (screenHeight >> 2) + (cursor2 << 1) * Sprite.frames[116][0].height);
                Sprite.frames[117][1].draw(g, screenWidth >> 1,
                        30 + (screenHeight >> 2) + (cursor2 << 1) * Sprite.frames[116][0].height);
            }
            g.drawString("Sinh t\u1eed", screenWidth >> 1, (screenHeight >> 2) + 30, 17);
            g.drawString("\u0110o\u1ea1t c\u1edd", screenWidth >> 1,
                    (screenHeight >> 2) + 30 + 2 * Sprite.frames[116][0].height, 17);
            g.drawString("Chi\u1ebfm \u0111i\u1ec3m", screenWidth >> 1,
                    (screenHeight >> 2) + 30 + 4 * Sprite.frames[116][0].height, 17);
            break;

        case 10:
            centerPanel.draw(g, (screenWidth >> 1) - (centerPanel.width >> 1), screenHeight - 5 * (centerPanel.height >> 2));
            menuCursor.draw(g, (screenWidth >> 1) - menuCursor.width, 3 * (Sprite.frames[119][1].height >> 1));
            menuCursor.draw(g, (screenWidth >> 1) - menuCursor.width,
                    4 * (Sprite.frames[119][1].height >> 1) + menuCursor.height);
            menuCursor.draw(g, (screenWidth >> 1) - menuCursor.width,
                    5 * (Sprite.frames[119][1].height >> 1) + 2 * menuCursor.height);
            for (int row = 0; row < 3; row++) {
                if (row == cursor2) {
                    cursorSprite.draw(g, (screenWidth >> 1) - menuCursor.width,
                            (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height);
                    for (int bar = 0; bar < 2; bar++) {
                        // (bar + 1 << 1) is (bar + 1) * 2, so each bar moves 2 px more to the
                        // right.
                        Sprite.frames[11][0].draw(g, (bar + 1 << 1) + (screenWidth >> 1) + bar * 2 * Sprite.frames[11][0].width,
                                (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                        + (cursorSprite.height >> 1) - (Sprite.frames[11][0].height >> 1));
                        Sprite.frames[11][1].draw(g, (bar + 1 << 1) + (screenWidth >> 1) + (bar * 2 + 1) * Sprite.frames[11][0].width,
                                (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                        + (cursorSprite.height >> 1) - (Sprite.frames[11][0].height >> 1));
                        Sprite.frames[11][0].draw(g, (bar + 4 << 1) + (screenWidth >> 1) + (bar * 2 - 1) * Sprite.frames[11][0].width,
                                (bar + 1 << 1) + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                        + (cursorSprite.height >> 1) - (Sprite.frames[11][0].height >> 1) + Sprite.frames[11][0].height);
                        Sprite.frames[11][1].draw(g, (bar + 4 << 1) + (screenWidth >> 1) + bar * 2 * Sprite.frames[11][0].width,
                                (bar + 1 << 1) + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                        + (cursorSprite.height >> 1) - (Sprite.frames[11][0].height >> 1) + Sprite.frames[11][0].height);
                        Sprite.frames[11][0].draw(g, (bar + 4 << 1) + (screenWidth >> 1) + (bar * 2 - 1) * Sprite.frames[11][0].width,
                                (-(bar + 1) << 1) + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                        + (cursorSprite.height >> 1) - (Sprite.frames[11][0].height >> 1) - Sprite.frames[11][0].height);
                        Sprite.frames[11][1].draw(g, (bar + 4 << 1) + (screenWidth >> 1) + bar * 2 * Sprite.frames[11][0].width,
                                (-(bar + 1) << 1) + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                        + (cursorSprite.height >> 1) - (Sprite.frames[11][0].height >> 1) - Sprite.frames[11][0].height);
                    }
                    g.drawString("T\u00ean", 20 + (screenWidth >> 1) - Sprite.frames[11][0].width,
                            6 + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height + (cursorSprite.height >> 1)
                                    - (Sprite.frames[11][0].height >> 1) - Sprite.frames[11][0].height, 0);
                    g.drawString("Th\u1ec3 l\u1ef1c", 14 + (screenWidth >> 1),
                            8 + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height + (cursorSprite.height >> 1)
                                    - (Sprite.frames[11][0].height >> 1), 0);
                    g.drawString("T\u1ed1c \u0111\u1ed9 ", 20 + (screenWidth >> 1) - Sprite.frames[11][0].width,
                            10 + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height + (cursorSprite.height >> 1)
                                    - (Sprite.frames[11][0].height >> 1) + Sprite.frames[11][0].height, 0);
                    g.setColor(851712);
                    // hintCount shifts the window into difficultyTable. Row r reads entry r +
                    // hintCount, columns 0 to 2.
                    g.drawString(difficultyTable[row + hintCount][0], 22 + (screenWidth >> 1) + Sprite.frames[11][0].width,
                            4 + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height + (cursorSprite.height >> 1)
                                    - (Sprite.frames[11][0].height >> 1) - Sprite.frames[11][0].height, 0);
                    g.drawString(difficultyTable[row + hintCount][1], 16 + (screenWidth >> 1) + 2 * Sprite.frames[11][0].width,
                            8 + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height + (cursorSprite.height >> 1)
                                    - (Sprite.frames[11][0].height >> 1), 0);
                    g.drawString(difficultyTable[row + hintCount][2], 22 + (screenWidth >> 1) + Sprite.frames[11][0].width,
                            12 + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height + (cursorSprite.height >> 1)
                                    - (Sprite.frames[11][0].height >> 1) + Sprite.frames[11][0].height, 0);
                }
                // The arrows are hidden on the first play. The up arrow needs hintCount above 0,
                // and the down arrow shows unless hintCount is 2.
                if (hintCount != 0 && !firstPlay) {
                    Sprite.frames[119][0].draw(g, (screenWidth >> 2) - 5, 5);
                }
                if (hintCount != 2 && !firstPlay) {
                    Sprite.frames[119][1].draw(g, (screenWidth >> 2) - 5, screenHeight - 2 * Sprite.frames[119][1].height);
                }
                // Portrait frame sets start at 12 and shift with hintCount in the same way as the
                // table rows.
                Sprite portrait = Sprite.frames[row + 12 + hintCount][0];
                portrait.draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) - (portrait.width >> 1),
                        (row + 4) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height);
                // && binds tighter than ||, so this shows when noRoleSelected is set, or when
                // cursor2 is 2 and hintCount is 3.
                if (cursor2 == 2 && hintCount == 3 || noRoleSelected) {
                    menuCursor.draw(g, (screenWidth >> 1) - menuCursor.width,
                            5 * (Sprite.frames[119][1].height >> 1) + 2 * menuCursor.height);
                    g.drawString("Kh\u00f4ng ch\u1ecdn vai tr\u00f2", (screenWidth >> 1) - (menuCursor.width >> 1),
                            5 * (Sprite.frames[119][1].height >> 1) + 5 * (menuCursor.height >> 1) - 5, 17);
                }
            }
            break;

        case 11:
            if (pageNumber == 2) {
                // The help images are loaded only on the first visit to page 2. On an IOException
                // the trace is printed and the fields keep their previous value.
                if (backgroundImage == null) {
                    try {
                        backgroundImage = Image.createImage("/help0.png");
                        help1Image = Image.createImage("/help1.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                g.drawImage(backgroundImage, 30, 60, 0);
                g.drawImage(help1Image, 30, 65 + backgroundImage.getHeight(), 0);
            }
            break;

        case 17:
            g.setColor(851712);
            bottomPanel.draw(g, (screenWidth >> 1) - bottomPanel.width / 2, screenHeight - bottomPanel.height - 10);
            Sprite.frames[116][0].draw(g, (screenWidth >> 1) - Sprite.frames[116][0].width, screenHeight >> 2);
            Sprite.frames[116][1].draw(g, screenWidth >> 1, screenHeight >> 2);
            Sprite.frames[116][0].draw(g, (screenWidth >> 1) - Sprite.frames[116][0].width,
                    (screenHeight >> 2) + 2 * Sprite.frames[116][0].height);
            Sprite.frames[116][1].draw(g, screenWidth >> 1, (screenHeight >> 2) + 2 * Sprite.frames[116][0].height);
            for (int option = 0; option < 2; option++) {
                if (option == cursor2) {
                    Sprite.frames[117][0].draw(g, (screenWidth >> 1) - Sprite.frames[116][0].width,
                            (screenHeight >> 2) + (option << 1) * Sprite.frames[116][0].height);
                    Sprite.frames[117][1].draw(g, screenWidth >> 1,
                            (screenHeight >> 2) + (option << 1) * Sprite.frames[116][0].height);
                }
            }
            g.setFont(font);
            g.drawString("Chi\u1ebfn d\u1ecbch", screenWidth >> 1, screenHeight >> 2, 17);
            g.drawString("Hu\u1ea5n luy\u1ec7n", screenWidth >> 1, (screenHeight >> 2) + 2 * Sprite.frames[116][0].height, 17);
            break;

        case 18:
            g.setColor(851712);
            Sprite.frames[10][0].draw(g, (screenWidth >> 1) - Sprite.frames[10][0].width, Sprite.frames[10][0].height >> 1);
            Sprite.frames[10][1].draw(g, screenWidth >> 1, Sprite.frames[10][0].height >> 1);
            g.drawLine(screenWidth >> 3, 3 * bottomPanel.height, 7 * (screenWidth >> 3), 3 * bottomPanel.height);
            if (scoreSet) {
                headerAltSprite.draw(g, (screenWidth >> 1) - bottomPanel.width / 2,
                        Sprite.frames[10][0].height - bottomPanel.height / 2);
                break;
            }
            iconSprite.draw(g, (screenWidth >> 1) - bottomPanel.width / 2, Sprite.frames[10][0].height - bottomPanel.height / 2);
            break;

        case 20:
            paintMenu(g);
            break;

        case 32:
            if (hasMenuBackground) {
                g.setColor(851712);
                // Everything in this block is drawn 20 px higher. The translate at the end undoes
                // it, so it must stay paired with this one.
                g.translate(0, -20);
                if (5 == columnOffset) {
                    selectedSprite.draw(g, screenWidth - selectedSprite.width >> 1, selectedSprite.height + 9);
                } else {
                    pausePanel.draw(g, screenWidth - pausePanel.width >> 1, pausePanel.height + 9);
                }
                g.drawLine(screenWidth >> 3, 2 * pausePanel.height + 15, 7 * (screenWidth >> 3), 2 * pausePanel.height + 15);
                Sprite.frames[118][0].draw(g, (GameScreen.width - pausePanel.width >> 1) - 25, pausePanel.height + 8);
                Sprite.frames[118][1].draw(g, (GameScreen.width + pausePanel.width >> 1) + 10, pausePanel.height + 8);
                // portraitKind 5 draws logoImage in the first cell for columnOffset 0 to 2.
                // Otherwise flagImages[5] is used.
                int portraitKind = activeState.useAltPortrait ? 5 : 6;
                int cellSize = buttonPanel.width;
                // The banner is drawn at both screen edges with transforms 4 and 5. Its anchors (6
                // and 10) place it against the left and right edges, vertically centred.
                g.drawRegion(bannerImage, 0, 0, bannerImage.getWidth(), bannerImage.getHeight(), 4, 10, (screenHeight >> 1) - 20, 6);
                g.drawRegion(bannerImage, 0, 0, bannerImage.getWidth(), bannerImage.getHeight(), 5, screenWidth - 10,
                        (screenHeight >> 1) - 20, 10);
                // columnCount picks which of the four cells in the 2 x 2 grid gets the button
                // panel. Any other value draws no panel.
                if (columnCount == 0) {
                    buttonPanel.draw(g, (GameScreen.width >> 1) - cellSize, (screenHeight >> 1) - cellSize - 22);
                } else if (columnCount == 1) {
                    buttonPanel.draw(g, GameScreen.width >> 1, (screenHeight >> 1) - cellSize - 22);
                } else if (columnCount == 2) {
                    buttonPanel.draw(g, (GameScreen.width >> 1) - cellSize, (screenHeight >> 1) - 22);
                } else if (columnCount == 3) {
                    buttonPanel.draw(g, GameScreen.width >> 1, (screenHeight >> 1) - 22);
                }
                arrowSprite.draw(g, (GameScreen.width >> 1) - buttonPanel.width + 2, (screenHeight >> 1) - buttonPanel.width - 20);
                arrowSprite.draw(g, (GameScreen.width >> 1) + 2, (screenHeight >> 1) - buttonPanel.width - 20);
                // Offsets 3 and 4 have only the top pair of images, so the lower arrows are
                // skipped.
                if (columnOffset != 3 && columnOffset != 4) {
                    arrowSprite.draw(g, (GameScreen.width >> 1) - buttonPanel.width + 2, (screenHeight >> 1) - 20);
                    arrowSprite.draw(g, (GameScreen.width >> 1) + 2, (screenHeight >> 1) - 20);
                }
                // The clip limits the images to the two cells around the centre line.
                g.setClip((GameScreen.width >> 1) - buttonPanel.width, 0, 2 * buttonPanel.width, screenHeight);
                switch (columnOffset) {
                case 0:
                case 1:
                case 2:
                    if (portraitKind == 5) {
                        g.drawImage(logoImage, (GameScreen.width >> 1) + 7 - cellSize, (screenHeight >> 1) - 5 - cellSize, 0);
                    } else {
                        g.drawImage(flagImages[5], (GameScreen.width >> 1) + 15 - cellSize, (screenHeight >> 1) - 5 - cellSize, 0);
                    }
                    g.drawImage(flagImages[0], (GameScreen.width >> 1) + 7, (screenHeight >> 1) - 5 - cellSize, 0);
                    g.drawImage(flagImages[1], (GameScreen.width >> 1) + 7 - cellSize, (screenHeight >> 1) - 5, 0);
                    g.drawImage(flagImages[2], (GameScreen.width >> 1) + 7, (screenHeight >> 1) - 5, 0);
                    break;
                case 3:
                case 4:
                    g.drawImage(flagImages[3], (GameScreen.width >> 1) + 7 - cellSize, (screenHeight >> 1) - 5 - cellSize, 0);
                    g.drawImage(flagImages[4], (GameScreen.width >> 1) + 7, (screenHeight >> 1) - 5 - cellSize, 0);
                    break;
                case 5:
                    g.drawImage(flagImages[5], (GameScreen.width >> 1) + 15 - cellSize, (screenHeight >> 1) - 5 - cellSize, 0);
                    g.drawImage(flagImages[0], (GameScreen.width >> 1) + 7, (screenHeight >> 1) - 5 - cellSize, 0);
                    g.drawImage(flagImages[1], (GameScreen.width >> 1) + 7 - cellSize, (screenHeight >> 1) - 5, 0);
                    g.drawImage(flagImages[2], (GameScreen.width >> 1) + 7, (screenHeight >> 1) - 5, 0);
                    break;
                default:
                    break;
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setFont(font);
                // The description is wrapped to the screen width minus 25 px. The fill behind it
                // grows by one font height per line, plus 5 px.
                String[] lines = wrapText(descriptions[columnOffset], GameScreen.width - 25, font, '\n');
                PixelFill.drawFill(g, maxHealthShifted, 10, (screenHeight >> 1) + 58, screenWidth - 20,
                        5 + lines.length * font.getHeight());
                for (int line = 0; line < lines.length; line++) {
                    g.drawString(lines[line], screenWidth >> 1, (screenHeight >> 1) + 60 + line * font.getHeight(), 17);
                }
                g.translate(0, 20);
            }
            break;

        case 34:
            g.setColor(851712);
            menuPanelSprite.draw(g, (screenWidth >> 1) - (menuPanelSprite.width >> 1),
                    screenHeight - 5 * (menuPanelSprite.height >> 2));
            for (int line = 0; line < 4; line++) {
                g.drawLine(screenWidth >> 2,
                        5 + line * 20 + (3 + gridIndex) * (Sprite.frames[119][1].height >> 1) + gridIndex * menuCursor.height,
                        3 * (screenWidth >> 2),
                        5 + line * 20 + (3 + gridIndex) * (Sprite.frames[119][1].height >> 1) + gridIndex * menuCursor.height);
            }
            for (int row = 0; row < 3; row++) {
                menuCursor.draw(g, (screenWidth >> 1) - menuCursor.width,
                        (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height);
            }
            Sprite.frames[118][0].draw(g, screenWidth >> 1,
                    3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (gridValueA << 2)
                            + gridValueA * Sprite.frames[117][0].height);
            Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5,
                    3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (gridValueA << 2)
                            + gridValueA * Sprite.frames[117][0].height);
            Sprite.frames[118][0].draw(g, screenWidth >> 1,
                    4 * (Sprite.frames[119][1].height >> 1) + menuCursor.height - (Sprite.frames[117][0].height >> 1)
                            + (gridValueB << 2) + gridValueB * Sprite.frames[117][0].height);
            Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5,
                    4 * (Sprite.frames[119][1].height >> 1) + menuCursor.height - (Sprite.frames[117][0].height >> 1)
                            + (gridValueB << 2) + gridValueB * Sprite.frames[117][0].height);
            Sprite.frames[118][0].draw(g, screenWidth >> 1,
                    5 * (Sprite.frames[119][1].height >> 1) + 2 * menuCursor.height - (Sprite.frames[117][0].height >> 1)
                            + (gridValueC << 2) + gridValueC * Sprite.frames[117][0].height);
            Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5,
                    5 * (Sprite.frames[119][1].height >> 1) + 2 * menuCursor.height - (Sprite.frames[117][0].height >> 1)
                            + (gridValueC << 2) + gridValueC * Sprite.frames[117][0].height);
            // The first column reads its text ids from byteMatrix for the current slot. The other
            // two columns read from menuItems rows 1 and 2.
            g.drawString(TextTable.getText(byteMatrix[currentSlot][gridValueA]), (screenWidth >> 1) + 20,
                    3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (gridValueA << 2)
                            + gridValueA * Sprite.frames[117][0].height, 0);
            g.drawString(menuItems[1][gridValueB], (screenWidth >> 1) + 20,
                    4 * (Sprite.frames[119][1].height >> 1) + 1 * menuCursor.height - (Sprite.frames[117][0].height >> 1)
                            + (gridValueB << 2) + gridValueB * Sprite.frames[117][0].height, 0);
            g.drawString(menuItems[2][gridValueC], (screenWidth >> 1) + 20,
                    5 * (Sprite.frames[119][1].height >> 1) + 2 * menuCursor.height - (Sprite.frames[117][0].height >> 1)
                            + (gridValueC << 2) + gridValueC * Sprite.frames[117][0].height, 0);
            if (!gridOpen) {
                for (int row = 0; row < 3; row++) {
                    if (row == gridIndex) {
                        cursorSprite.draw(g, (screenWidth >> 1) - menuCursor.width,
                                (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height);
                        for (int option = 0; option < 4; option++) {
                            Sprite.frames[116][0].draw(g, (screenWidth >> 1) + 10,
                                    (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                            - (Sprite.frames[117][0].height >> 1) + (option << 2) + option * Sprite.frames[117][0].height);
                            Sprite.frames[116][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10,
                                    (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                            - (Sprite.frames[117][0].height >> 1) + (option << 2) + option * Sprite.frames[117][0].height);
                            // For column 0, all four byteMatrix entries are drawn at fixed rows,
                            // once for each option, so the same text is drawn four times over.
                            if (gridIndex == 0) {
                                for (int entry = 0; entry < 4; entry++) {
                                    g.drawString(TextTable.getText(byteMatrix[currentSlot][entry]), (screenWidth >> 1) + 20,
                                            3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1)
                                                    + (entry << 2) + entry * Sprite.frames[117][0].height, 0);
                                }
                            } else {
                                g.drawString(menuItems[gridIndex][option], (screenWidth >> 1) + 20,
                                        (3 + gridIndex) * (Sprite.frames[119][1].height >> 1) + gridIndex * menuCursor.height
                                                - (Sprite.frames[117][0].height >> 1) + (option << 2)
                                                + option * Sprite.frames[117][0].height, 0);
                            }
                            // Columns 0 and 1 show the down arrow; column 2 shows the up arrow.
                            if (gridIndex < 2) {
                                Sprite.frames[119][1].draw(g, (screenWidth >> 2) - 5, screenHeight - 2 * Sprite.frames[119][1].height);
                            } else {
                                Sprite.frames[119][0].draw(g, (screenWidth >> 2) - 5, 5);
                            }
                        }
                    }
                }
            } else {
                // With the grid open, the cursor is drawn on row gridAnchor and option gridColumn
                // is highlighted.
                for (int option = 0; option < 4; option++) {
                    if (option == gridAnchor) {
                        cursorSprite.draw(g, (screenWidth >> 1) - menuCursor.width,
                                (option + 3) * (Sprite.frames[119][1].height >> 1) + option * menuCursor.height);
                    }
                    if (option == gridColumn) {
                        Sprite.frames[117][0].draw(g, (screenWidth >> 1) + 10,
                                (3 + gridAnchor) * (Sprite.frames[119][1].height >> 1) + gridAnchor * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + (option << 2) + option * Sprite.frames[117][0].height);
                        Sprite.frames[117][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10,
                                (3 + gridAnchor) * (Sprite.frames[119][1].height >> 1) + gridAnchor * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + (option << 2) + option * Sprite.frames[117][0].height);
                    } else {
                        Sprite.frames[116][0].draw(g, (screenWidth >> 1) + 10,
                                (3 + gridAnchor) * (Sprite.frames[119][1].height >> 1) + gridAnchor * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + (option << 2) + option * Sprite.frames[117][0].height);
                        Sprite.frames[116][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10,
                                (3 + gridAnchor) * (Sprite.frames[119][1].height >> 1) + gridAnchor * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + (option << 2) + option * Sprite.frames[117][0].height);
                    }
                    if (gridIndex == 0) {
                        for (int entry = 0; entry < 4; entry++) {
                            g.drawString(TextTable.getText(byteMatrix[currentSlot][entry]), (screenWidth >> 1) + 20,
                                    3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1)
                                            + (entry << 2) + entry * Sprite.frames[117][0].height, 0);
                        }
                    } else {
                        g.drawString(menuItems[gridIndex][option], (screenWidth >> 1) + 20,
                                (3 + gridAnchor) * (Sprite.frames[119][1].height >> 1) + gridAnchor * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + (option << 2)
                                        + option * Sprite.frames[117][0].height, 0);
                    }
                }
            }
            labelSprite1.draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) - (labelSprite1.width >> 1),
                    3 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1) - (Sprite.frames[19][4].height >> 1));
            listOpenSprite.draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) - (listOpenSprite.width >> 1),
                    menuCursor.height + 4 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                            - (Sprite.frames[19][4].height >> 1));
            detailPanel.draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) - (detailPanel.width >> 1),
                    2 * menuCursor.height + 5 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                            - (Sprite.frames[19][4].height >> 1));
            break;

        case 35:
            g.setColor(851712);
            menuPanelSprite.draw(g, (screenWidth >> 1) - (menuPanelSprite.width >> 1),
                    screenHeight - 5 * (menuPanelSprite.height >> 2));
            Sprite.frames[115][0].draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) + (footerPanel.width >> 1) - 10,
                    2 * menuCursor.height + 5 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                            - (Sprite.frames[19][4].height >> 1) - 9);
            Sprite.frames[115][1].draw(g,
                    (screenWidth >> 1) - (menuCursor.width >> 1) + (footerPanel.width >> 1) + Sprite.frames[114][1].width - 10,
                    2 * menuCursor.height + 5 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                            - (Sprite.frames[19][4].height >> 1) - 9);
            Sprite.frames[120][0].draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) + (footerPanel.width >> 1) - 30 - animTick,
                    2 * menuCursor.height + 5 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                            - (Sprite.frames[19][4].height >> 1) - 9);
            Sprite.frames[120][1].draw(g,
                    (screenWidth >> 1) - (menuCursor.width >> 1) + (footerPanel.width >> 1) + 2 * Sprite.frames[114][1].width
                            - 12 + animTick,
                    2 * menuCursor.height + 5 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                            - (Sprite.frames[19][4].height >> 1) - 9);
            for (int line = 0; line < 2; line++) {
                // The guide lines are skipped when colorRow is 2.
                if (colorRow != 2) {
                    g.drawLine(screenWidth >> 2,
                            5 + (line + 1) * 20 + (3 + colorRow) * (Sprite.frames[119][1].height >> 1) + colorRow * menuCursor.height,
                            3 * (screenWidth >> 2),
                            5 + (line + 1) * 20 + (3 + colorRow) * (Sprite.frames[119][1].height >> 1) + colorRow * menuCursor.height);
                }
            }
            for (int row = 0; row < 2; row++) {
                menuCursor.draw(g, (screenWidth >> 1) - menuCursor.width,
                        (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height);
            }
            // The saved markers are offset by one option slot, because options in this menu start
            // at slot 1.
            Sprite.frames[118][0].draw(g, screenWidth >> 1,
                    3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (listSavedA + 1 << 2)
                            + (listSavedA + 1) * Sprite.frames[117][0].height);
            Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5,
                    3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (listSavedA + 1 << 2)
                            + (listSavedA + 1) * Sprite.frames[117][0].height);
            Sprite.frames[118][0].draw(g, screenWidth >> 1,
                    4 * (Sprite.frames[119][1].height >> 1) + menuCursor.height - (Sprite.frames[117][0].height >> 1)
                            + (listSavedB + 1 << 2) + (listSavedB + 1) * Sprite.frames[117][0].height);
            Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5,
                    4 * (Sprite.frames[119][1].height >> 1) + menuCursor.height - (Sprite.frames[117][0].height >> 1)
                            + (listSavedB + 1 << 2) + (listSavedB + 1) * Sprite.frames[117][0].height);
            // listSavedA 0 selects the first team label and slot 1. Any other value selects the
            // second label and slot 2.
            g.drawString(listSavedA == 0 ? "\u0110\u1ed9i xanh" : "\u0110\u1ed9i \u0111\u1ecf", 5 * (screenWidth >> 3) + 15,
                    3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1)
                            + ((listSavedA == 0 ? 1 : 2) << 2) + (listSavedA == 0 ? 1 : 2) * Sprite.frames[117][0].height, 0);
            g.drawString(getLevelLabel(listSavedA == 0 ? 0 : 2, false) + (listSavedA == 0 ? "( B\u1ea1n )" : "( NPC )"),
                    (screenWidth >> 1) + 20,
                    4 * (Sprite.frames[119][1].height >> 1) + 1 * menuCursor.height - (Sprite.frames[117][0].height >> 1)
                            + 4 + Sprite.frames[117][0].height, 0);
            // keyBuffer is read at index 2 or 6 ((1 or 3) << 1). A value of -1 shows the fixed
            // text instead of a level label.
            g.drawString(keyBuffer[(listSavedA == 0 ? 1 : 3) << 1] == -1 ? "Kh\u00f4ng"
                    : getLevelLabel(listSavedA == 0 ? 1 : 3, false) + "( NPC )", (screenWidth >> 1) + 20,
                    4 * (Sprite.frames[119][1].height >> 1) + 1 * menuCursor.height - (Sprite.frames[117][0].height >> 1)
                            + 8 + 2 * Sprite.frames[117][0].height, 0);
            if (!listOpen) {
                for (int row = 0; row < 3; row++) {
                    // colorRow 0 and 1 show the option list. colorRow 2 instead draws the
                    // highlighted footer frames (114) for every row.
                    if (colorRow <= 1) {
                        if (row == colorRow) {
                            cursorSprite.draw(g, (screenWidth >> 1) - menuCursor.width,
                                    (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height);
                            for (int option = 0; option < 2; option++) {
                                Sprite.frames[116][0].draw(g, (screenWidth >> 1) + 10,
                                        (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                                - (Sprite.frames[117][0].height >> 1) + (option + 1 << 2)
                                                + (option + 1) * Sprite.frames[117][0].height);
                                Sprite.frames[116][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10,
                                        (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                                - (Sprite.frames[117][0].height >> 1) + (option + 1 << 2)
                                                + (option + 1) * Sprite.frames[117][0].height);
                                if (colorRow == 0) {
                                    g.drawString("\u0110\u1ed9i xanh", 5 * (screenWidth >> 3) + 15,
                                            3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + 4
                                                    + Sprite.frames[117][0].height, 0);
                                    g.drawString("\u0110\u1ed9i \u0111\u1ecf", 5 * (screenWidth >> 3) + 15,
                                            3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + 8
                                                    + 2 * Sprite.frames[117][0].height, 0);
                                } else {
                                    g.drawString(getLevelLabel(listSavedA == 0 ? 0 : 2, false)
                                            + (listSavedA == 0 ? "( B\u1ea1n )" : "( NPC )"), (screenWidth >> 1) + 20,
                                            4 * (Sprite.frames[119][1].height >> 1) + 1 * menuCursor.height
                                                    - (Sprite.frames[117][0].height >> 1) + 4 + Sprite.frames[117][0].height, 0);
                                    g.drawString(keyBuffer[(listSavedA == 0 ? 1 : 3) << 1] == -1 ? "Kh\u00f4ng"
                                            : getLevelLabel(listSavedA == 0 ? 1 : 3, false) + "( NPC )", (screenWidth >> 1) + 20,
                                            4 * (Sprite.frames[119][1].height >> 1) + 1 * menuCursor.height
                                                    - (Sprite.frames[117][0].height >> 1) + 8 + 2 * Sprite.frames[117][0].height, 0);
                                }
                                // The up arrow shows on every row except the first.
                                if (colorRow != 0) {
                                    Sprite.frames[119][0].draw(g, (screenWidth >> 2) - 5, 5);
                                }
                            }
                        } else {
                            Sprite.frames[114][0].draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) + (footerPanel.width >> 1) - 10,
                                    2 * menuCursor.height + 5 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                                            - (Sprite.frames[19][4].height >> 1) - 9);
                            Sprite.frames[114][1].draw(g,
                                    (screenWidth >> 1) - (menuCursor.width >> 1) + (footerPanel.width >> 1)
                                            + Sprite.frames[114][1].width - 10,
                                    2 * menuCursor.height + 5 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                                            - (Sprite.frames[19][4].height >> 1) - 9);
                        }
                    }
                }
            } else {
                for (int option = 0; option < 2; option++) {
                    if (option == listAnchor) {
                        cursorSprite.draw(g, (screenWidth >> 1) - menuCursor.width,
                                (option + 3) * (Sprite.frames[119][1].height >> 1) + option * menuCursor.height);
                    }
                    if (option == colorRowTarget) {
                        Sprite.frames[117][0].draw(g, (screenWidth >> 1) + 10,
                                (3 + listAnchor) * (Sprite.frames[119][1].height >> 1) + listAnchor * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + (option + 1 << 2)
                                        + (option + 1) * Sprite.frames[117][0].height);
                        Sprite.frames[117][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10,
                                (3 + listAnchor) * (Sprite.frames[119][1].height >> 1) + listAnchor * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + (option + 1 << 2)
                                        + (option + 1) * Sprite.frames[117][0].height);
                    } else {
                        Sprite.frames[116][0].draw(g, (screenWidth >> 1) + 10,
                                (3 + listAnchor) * (Sprite.frames[119][1].height >> 1) + listAnchor * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + (option + 1 << 2)
                                        + (option + 1) * Sprite.frames[117][0].height);
                        Sprite.frames[116][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10,
                                (3 + listAnchor) * (Sprite.frames[119][1].height >> 1) + listAnchor * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + (option + 1 << 2)
                                        + (option + 1) * Sprite.frames[117][0].height);
                    }
                    if (colorRow == 0) {
                        g.drawString("\u0110\u1ed9i xanh", 5 * (screenWidth >> 3) + 15,
                                3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + 4
                                        + Sprite.frames[117][0].height, 0);
                        g.drawString("\u0110\u1ed9i \u0111\u1ecf", 5 * (screenWidth >> 3) + 15,
                                3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + 8
                                        + 2 * Sprite.frames[117][0].height, 0);
                    } else {
                        g.drawString(getLevelLabel(listSavedA == 0 ? 0 : 2, false)
                                + (listSavedA == 0 ? "( B\u1ea1n )" : "( NPC )"), (screenWidth >> 1) + 20,
                                4 * (Sprite.frames[119][1].height >> 1) + 1 * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + 4 + Sprite.frames[117][0].height, 0);
                        g.drawString(keyBuffer[(listSavedA == 0 ? 1 : 3) << 1] == -1 ? "Kh\u00f4ng"
                                : getLevelLabel(listSavedA == 0 ? 1 : 3, false) + "( NPC )", (screenWidth >> 1) + 20,
                                4 * (Sprite.frames[119][1].height >> 1) + 1 * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + 8 + 2 * Sprite.frames[117][0].height, 0);
                    }
                }
                Sprite.frames[114][0].draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) + (footerPanel.width >> 1) - 10,
                        2 * menuCursor.height + 5 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                                - (Sprite.frames[19][4].height >> 1) - 9);
                Sprite.frames[114][1].draw(g,
                        (screenWidth >> 1) - (menuCursor.width >> 1) + (footerPanel.width >> 1) + Sprite.frames[114][1].width - 10,
                        2 * menuCursor.height + 5 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                                - (Sprite.frames[19][4].height >> 1) - 9);
            }
            gridPanel.draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) - (gridPanel.width >> 1),
                    3 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1) - (Sprite.frames[19][4].height >> 1));
            healthSprite.draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) - (healthSprite.width >> 1),
                    menuCursor.height + 4 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                            - (Sprite.frames[19][4].height >> 1));
            footerPanel.draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) + (footerPanel.width >> 1),
                    2 * menuCursor.height + 5 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                            - (Sprite.frames[19][4].height >> 1));
            break;

        case 36: {
            g.setColor(851712);
            g.drawString("Gi\u1edbi thi\u1ec7u <" + (pageIndex + 1) + "/" + pageCount + ">", screenWidth >> 1, 20, 17);
            g.drawLine(screenWidth >> 3, 3 * bottomPanel.height - 15, 7 * (screenWidth >> 3), 3 * bottomPanel.height - 15);
            currentFont = font;
            g.setFont(currentFont);
            // The intro text scrolls by whole pages of lines. A page is 200 / h * h px, where h is
            // the font height. With h = 16 this is 192, so page 1 starts at 75 - 192 = -117. The
            // clip below shows only the page at y = 75.
            int textTop = 75 - pageIndex * 200 / font.getHeight() * font.getHeight();
            // The text is offset down by 72 px rounded down to whole lines: 64 px when h = 16.
            int textOffset = 72 / font.getHeight() * font.getHeight();
            g.setClip(45, 75, 160, 200 / font.getHeight() * font.getHeight());
            if (introPage == 0) {
                int lineCount = wrapText(introText, 160, font, '\n').length;
                drawTextLines(g, 45, textTop, textOffset, textOffset, wrapText(introText, 160, font, '\n'));
                // Icons are positioned below the wrapped text using the bold font height. So with
                // fonts of different heights they move independently of the lines.
                int base = textTop + textOffset + lineCount * boldFont.getHeight() - 70;
                Sprite.frames[70][0].draw(g, 45, base + 5);
                Sprite.frames[70][1].draw(g, 45, base + 15);
                Sprite.frames[0][0].draw(g, 76, base + 7);
                Sprite.frames[0][4].draw(g, 82, base + 7);
                Sprite.frames[0][0].draw(g, 76, base + 17);
                Sprite.frames[0][2].draw(g, 82, base + 17);
                g.drawString("Ti\u00eau di\u1ec7t ", 97, base + 5, 0);
                g.setClip(0, 0, screenWidth, screenHeight);
            } else if (introPage == 1) {
                int lineCount = wrapText(captureText, 160, font, '\n').length;
                drawTextLines(g, 45, textTop, textOffset, textOffset, wrapText(captureText, 160, font, '\n'));
                int base = textTop + textOffset + lineCount * boldFont.getHeight() - 70;
                Sprite.frames[36][0].draw(g, 45, base + 5);
                Sprite.frames[36][1].draw(g, 45, base + 45);
                g.drawString("C\u1edd \u0111\u1ecf", 97, base + 20, 0);
                g.drawString("C\u1edd xanh", 97, base + 60, 0);
                Sprite.frames[70][0].draw(g, 45, base + 85);
                Sprite.frames[70][1].draw(g, 45, base + 95);
                Sprite.frames[0][0].draw(g, 76, base + 87);
                Sprite.frames[0][4].draw(g, 82, base + 87);
                Sprite.frames[0][0].draw(g, 76, base + 97);
                Sprite.frames[0][2].draw(g, 82, base + 97);
                g.drawString("S\u1ed1 l\u01b0\u1ee3ng c\u1edd", 97, base + 90, 0);
                g.setClip(0, 0, screenWidth, screenHeight);
            } else if (introPage == 2) {
                int lineCount = wrapText(conquestText, 160, font, '\n').length;
                drawTextLines(g, 45, textTop, textOffset, textOffset, wrapText(conquestText, 160, font, '\n'));
                int base = textTop + textOffset + lineCount * boldFont.getHeight() - 70;
                Sprite.frames[56][1].draw(g, 45, base + 5);
                Sprite.frames[56][2].draw(g, 45, base + 25);
                Sprite.frames[56][3].draw(g, 45, base + 45);
                g.drawString("\u0110i\u1ec3m trung gian", 97, base, 0);
                g.drawString("C\u1ee7a \u0111\u1ed9i \u0111\u1ecf", 97, base + 20, 0);
                g.drawString("C\u1ee7a \u0111\u1ed9i xanh", 97, base + 40, 0);
                Sprite.frames[70][0].draw(g, 45, base + 65);
                Sprite.frames[70][1].draw(g, 45, base + 75);
                Sprite.frames[0][2].draw(g, 66, base + 67);
                Sprite.frames[0][3].draw(g, 72, base + 67);
                Sprite.frames[0][7].draw(g, 78, base + 67);
                Sprite.frames[0][5].draw(g, 84, base + 67);
                Sprite.frames[0][3].draw(g, 66, base + 77);
                Sprite.frames[0][0].draw(g, 72, base + 77);
                Sprite.frames[0][2].draw(g, 78, base + 77);
                Sprite.frames[0][5].draw(g, 84, base + 77);
                g.drawString("S\u1ed1 l\u01b0\u1ee3ng", 97, base + 70, 0);
                Sprite.frames[29][0].draw(g, 55, base + 105);
                Sprite.frames[29][1].draw(g, 61, base + 105);
                Sprite.frames[29][2].draw(g, 67, base + 105);
                g.drawString("Chi\u1ebfm l\u0129nh", 97, base + 95, 0);
                g.setClip(0, 0, screenWidth, screenHeight);
            }
            // The frame is the same tiled border as in menu 1, sized to the intro box. Loops again
            // run one tile past each count.
            int columns = (-(screenWidth >> 3) + 4 * (screenWidth >> 3) + Sprite.frames[111][0].width
                    - Sprite.frames[112][0].width) / Sprite.frames[113][0].width;
            int rows = (Sprite.frames[111][0].height - Sprite.frames[112][1].height + 100 + 20
                    - Sprite.frames[113][0].height) / Sprite.frames[113][0].width;
            Sprite.frames[111][0].draw(g, screenWidth >> 3, (screenHeight >> 1) - 100);
            Sprite.frames[111][1].draw(g, 4 * (screenWidth >> 3) + Sprite.frames[111][0].width,
                    (screenHeight >> 1) + 20 + 10 - 5 + Sprite.frames[111][0].height);
            Sprite.frames[112][0].draw(g, 4 * (screenWidth >> 3) + 2 * Sprite.frames[111][0].width - Sprite.frames[112][0].width,
                    (screenHeight >> 1) - 100 + Sprite.frames[113][0].height);
            Sprite.frames[112][1].draw(g, screenWidth >> 3,
                    (screenHeight >> 1) + 20 + 10 - 5 + 2 * Sprite.frames[111][0].height - Sprite.frames[112][1].height
                            - Sprite.frames[113][0].height);
            for (int column = 0; column <= columns; column++) {
                Sprite.frames[113][0].draw(g, (screenWidth >> 3) + Sprite.frames[111][0].width + column * 10,
                        (screenHeight >> 1) - 100 + (Sprite.frames[112][1].height >> 1));
                Sprite.frames[113][0].draw(g, (screenWidth >> 3) + Sprite.frames[112][0].width - 5 + column * 10,
                        (screenHeight >> 1) + 20 + 10 - 5 + 2 * Sprite.frames[111][0].height - Sprite.frames[112][1].height);
            }
            for (int row = 0; row <= rows; row++) {
                Sprite.frames[113][1].draw(g, 4 * (screenWidth >> 3) + 2 * Sprite.frames[111][0].width - Sprite.frames[113][0].height,
                        (screenHeight >> 1) - 100 + Sprite.frames[113][0].height + Sprite.frames[112][0].height + row * 10);
                Sprite.frames[113][1].draw(g, screenWidth >> 3,
                        (screenHeight >> 1) - 100 + Sprite.frames[111][0].height + row * 10);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            break;
        }

        default:
            break;
        }
        // lastY keeps the bottom of the laid-out list for use after painting.
        lastY = y;
    }

}
