import java.io.IOException;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen implements  Runnable,CommandListener {
    /**
     * Draws whatever matches the current transitionStep, with every piece centred vertically on
     * digitY. Any step above 6 draws nothing.
     */
    protected final void drawTransition(Graphics g, int digitY) {
        Sprite selector;
        switch (transitionStep) {
            case 0: {
                selector = Sprite.frames[90][1];
                selector.draw(g, panelX1, digitY - (selector.height >> 1));
                Sprite spr = Sprite.frames[90][0];
                spr.draw(g, panelX2, digitY - (spr.height >> 1));
                break;
            }
            case 1:
            case 2: {
                Sprite spr = Sprite.frames[91][0];
                spr.draw(g, GameCanvas.screenWidth - spr.width, digitY - (spr.height >> 1));
                selector = Sprite.frames[91][1];
                selector.draw(g, 0, digitY - (selector.height >> 1));
                break;
            }
            case 3:
            case 4:
            case 5:
            case 6: {
                // Step 4 draws only a line, step 5 the filled bar, and step 6 the frame sprites
                // above and below digitY. The side pieces after this block are drawn for all of
                // steps 3 to 6.
                if (transitionStep == 4) {
                    g.setColor(3538705);
                    // The bar is centred horizontally: (screenWidth - barWidth) >> 1 is its left
                    // edge.
                    g.drawLine((GameCanvas.screenWidth - barWidth) >> 1, digitY, (GameCanvas.screenWidth + barWidth) >> 1, digitY);
                } else if (transitionStep == 5) {
                    g.setColor(401427);
                    g.fillRect((GameCanvas.screenWidth - barWidth) >> 1, digitY - (barHeight >> 1), barWidth, barHeight);
                } else if (transitionStep == 6) {
                    Sprite spr = Sprite.frames[94][0];
                    spr.draw(g, (GameCanvas.screenWidth - barWidth) >> 1, digitY - spr.height);
                    selector = Sprite.frames[94][1];
                    selector.draw(g, (GameCanvas.screenWidth - barWidth) >> 1, digitY);
                }
                Sprite spr = Sprite.frames[93][0];
                int w = spr.width;
                spr.draw(g, GameCanvas.screenWidth - spr.width, digitY - (spr.height >> 1));
                selector = Sprite.frames[93][1];
                selector.draw(g, 0, digitY - (selector.height >> 1));
                spr = Sprite.frames[92][0];
                // The inner pieces overlap the outer ones by 3 px, measured from the outer
                // sprite's width w.
                spr.draw(g, GameCanvas.screenWidth - spr.width - w + 3, digitY - (spr.height >> 1));
                selector = Sprite.frames[92][1];
                selector.draw(g, w - 3, digitY - (selector.height >> 1));
                break;
            }
            default:
                break;
        }
    }
    public static Menu gameData;
    private byte currentMenu = -1;
    public static Menu currentScreen;
    public static boolean blink, online;
    public boolean exiting;
    private static String playerTitle;
    private Image loadImageA, loadImageB;
    public byte state = -1;
    private boolean introStarted;
    private int buttonCount, buttonY, lastY;
    public static Sprite menuBackground;
    private short[] particleX;
    private byte[] particleLife;
    private Image[] loadingFrames;
    private int loadingTick;
    private static int loadingFrameCount;
    private static boolean initialized, animationsReady;
    private static String[] labels, descriptions;
    private static int progress, lastError;
    private int fadeLevelB;
    private static long[] scoresA, scoresB;
    public static Font font, boldFont;
    private static byte[] frameSequence;
    private static byte byteValue;
    private static Sprite resultPanel, backButton;
    private boolean pendingEnd;
    private int lineIndex;
    private int titleX;
    private byte[] lineDelays;
    private int lineHeight;
    private boolean scoreSet;
    private int fadeAlpha;
    private String typedText = "";
    private boolean typing;
    private char currentChar = ' ';
    public static GameCanvas controller;
    private static Sprite backgroundSprite;
    private static boolean fadeDone, animDone, forceLayout;
    public static int screenWidth, screenHeight;
    private int[] slideTargetX, slideX, holdTimers, holdStates, holdCounts;
    private int panelX1, panelX2;
    private int barWidth, barHeight;
    int transitionStep;
    public boolean hasMenuBackground;
    private static Image backgroundImage2;
    private long lastTick;
    static boolean exitRequested;
    private static boolean confirmOpen;

    /**
     * Khởi tạo các hiệu ứng slide / hold cho row thông tin
     */
    private void initRowAnimations(boolean animateHold, boolean animateSlide, boolean isOpponent, int rowCount) {
        int i;
        slideTargetX = new int[rowCount];
        slideX = new int[rowCount];
        holdTimers = new int[rowCount];
        holdCounts = new int[rowCount];
        holdStates = new int[rowCount];
        // Each row starts 40 px further off the right edge than the one before, and its target is
        // 40 px further past the left edge. With rowCount 3, row 2 starts at screenWidth + 80, so
        // the rows arrive staggered.
        for (i = 0; i < rowCount; i++) {
            slideTargetX[i] = -Sprite.frames[88][0].width - i * 40;
            slideX[i] = GameCanvas.screenWidth + i * 40;
        }


        for (i = 0; i < rowCount; i++) {
            holdTimers[i] = 0;
            holdCounts[i] = 0;
            holdStates[i] = 0;
        }
        // These static flags are set for every instance, not just this screen.
        initialized = true;
        animationsReady = true;
    }

    /**
     * Cập nhật trạng thái transition/fade in-out:
     * - transitionStep đi qua các giá trị để vẽ nền, đường, panel, sprite
     * - trả về true khi transition cho phép chuyển sang màn mới
     */
    protected final boolean updateTransition(boolean opening) {
        long now = System.currentTimeMillis();
        // lastTick 0 means no timed step has run yet, so the first 100 ms wait is measured from
        // the first call.
        if (lastTick == 0) lastTick = now;
        if (opening) {
            // Panels move 6 px per call and are then clamped, so an overshoot cannot leave them
            // past their resting positions.
            if (panelX1 < 0) panelX1 += 6;
            if (panelX2 > GameCanvas.screenWidth - Sprite.frames[90][0].width) panelX2 -= 6;
            if (panelX1 > 0) panelX1 = 0;
            if (panelX2 < GameCanvas.screenWidth - Sprite.frames[90][0].width) panelX2 = GameCanvas.screenWidth - Sprite.frames[90][0].width;
            // The step sequence only advances after the left panel has fully docked at x = 0.
            if (panelX1 == 0) {
                switch (transitionStep) {
                    case 0:
                        transitionStep += 2;
                        break;
                    case 1:
                    case 2:
                    case 3:
                        if (now - lastTick > 100L) {
                            transitionStep++;
                            lastTick = now;
                        }
                        break;
                    case 4:
                        // The width grows 0, 8, ..., 144, 152. The check happens before the add,
                        // so the bar ends at 152, not 146.
                        if (barWidth < 146) {
                            barWidth += 8;
                        } else {
                            transitionStep++;
                        }
                        break;
                    case 5:
                        // The height grows 0, 6, ..., 84, 90 and ends at 90.
                        if (barHeight < 86) {
                            barHeight += 6;
                        } else {
                            transitionStep++;
                        }
                        break;
                    default:
                        break;
                }
                if (transitionStep == 6) return true;
            }
            return false;
        }
        switch (transitionStep) {
            case 6:
                transitionStep--;
                return false;
            case 5:
                // Going down from 90 in steps of 6 lands exactly on 0. The else branch still
                // forces 0 in case the height was changed from outside.
                if (barHeight > 0) {
                    barHeight -= 6;
                    return false;
                } else {
                    barHeight = 0;
                    transitionStep--;
                    return false;
                }
            case 4:
                // Going down from 152 in steps of 8 lands exactly on 0 after 19 calls.
                if (barWidth > 0) {
                    barWidth -= 8;
                    return false;
                } else {
                    barWidth = 0;
                    transitionStep--;
                    return false;
                }
            case 3:
                if (now - lastTick > 100L) {
                    transitionStep--;
                    lastTick = now;
                }
                return false;
            case 2:
                if (now - lastTick > 100L) {
                    // Steps back by 2, mirroring the opening jump from 0 to 2.
                    transitionStep -= 2;
                    lastTick = now;
                }
                return false;
            case 0:
                if (panelX1 > -Sprite.frames[90][0].width) panelX1 -= 6;
                if (panelX2 < GameCanvas.screenWidth) panelX2 += 6;
                // Only the right panel's position decides when closing is done. The left panel
                // keeps moving until it reaches -width.
                return panelX2 >= GameCanvas.screenWidth;
            default:
                return false;
        }
    }

    protected final void resetTransition(boolean reset) {
        // Puts both panels just outside the screen edges, so that opening slides them in from both
        // sides. The reset argument is not read.
        panelX1 = -Sprite.frames[90][0].width;
        panelX2 = GameCanvas.screenWidth;
        transitionStep = 0;
        barWidth = barHeight = 0;
        online = true;
    }

    /**
     * Vẽ hiệu ứng particle nền bằng sprite frame
     */
    public final void drawParticles(Graphics g) {
        // Maps particle life onto frameSequence in reverse. Life 0 picks the last frame, and life
        // 64 with 9 frames picks index 8 - 4 = 4. Life must be non-negative, or the index passes
        // the end of the sequence.
        int frameIndex = frameSequence.length - 1;
        for (int i = 0; i < particleLife.length; i++) {
            Sprite spr = Sprite.frames[49][frameSequence[frameIndex - ((particleLife[i] * frameIndex) / 128)]];
            // particleX holds interleaved x,y pairs, so it needs at least twice as many entries as
            // particleLife.
            spr.draw(g, particleX[i << 1], particleX[(i << 1) + 1]);
        }
    }

    /**
     * Vẽ background dựa trên byteValue
     */
    public final void drawBackground(Graphics g) {
        int oldColor;
        // Resets the clip first, because earlier drawing may have narrowed it.
        g.setClip(0, 0, screenWidth, screenHeight);
        if (byteValue == 0) {
            if (!hasMenuBackground) {
                g.drawImage(backgroundImage2, 0, 0, 0);
            } else if (Sprite.menuFrame != null) {
                Sprite.menuFrame.draw(g, 0, 0);
                oldColor = g.getColor();
                g.setColor(0);
                g.setFont(boldFont);
                // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, which pins the soft-key labels
                // to the bottom corners.
                if (currentMenu != 11) g.drawString("Xác định", 2, screenHeight - 2, 36);
                g.drawString("Trở về", screenWidth - 2, screenHeight - 2, 40);
                g.setColor(oldColor);
            } else {
                // The sprite is created lazily on first use and kept in a static field.
                if (menuBackground == null) menuBackground = new Sprite("menu_bg.png");
                menuBackground.draw(g, 0, 0);
            }
        } else {
            if (Sprite.menuFrame != null) {
                Sprite.menuFrame.draw(g, 0, 0);
                oldColor = g.getColor();
                g.setColor(0);
                g.setFont(boldFont);
                if (currentMenu != 11) g.drawString("Xác định", 2, screenHeight - 2, 36);
                if (currentMenu != 16) g.drawString("Trở về", screenWidth - 2, screenHeight - 2, 40);
                g.setColor(oldColor);
            } else {
                if (menuBackground == null) menuBackground = new Sprite("menu_bg.png");
                menuBackground.draw(g, 0, 0);
            }
        }
    }

    /**
     * Vẽ text văn bản trong giới hạn clip
     */
    private static void drawTextClipped(Graphics g, int startX, int startY, int clipW, int clipH, int offsetY, String[] lines) {
        // The clip is always a fixed 70 by 105 box from startX,startY; clipW and clipH are not
        // read. Text starts 105 px below startY, so it scrolls up into view as offsetY grows.
        g.setClip(startX, startY, 70, 105);
        for (int i = 0; i < lines.length; i++) {
            // Font.getFont(64, 0, 8) is the small plain proportional font, and its height sets the
            // line spacing.
            g.drawString(lines[i], startX, (startY - offsetY) + 105 + i * Font.getFont(64, 0, 8).getHeight(), 0);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Vẽ nhiều dòng văn bản đơn giản
     */
    private static void drawTextLines(Graphics g, int startX, int startY, int baseY, int offsetY, String[] lines) {
        int i;
        for (i = 0; i < lines.length; i++) {
            // Every line is drawn at x = 45 whatever startX is.
            g.drawString(lines[i], 45, (startY - offsetY) + baseY + i * Font.getFont(64, 0, 8).getHeight(), 0);
        }
    }

    public void paint(Graphics g) {
        int i;
        // While exiting, drawing is handed entirely to currentScreen and nothing below runs.
        if (exiting) {
            currentScreen.paint(g);
            return;
        }
        g.setFont(font);
        switch (state) {
            case -2:
                // Each loading frame shows for 40 paint calls. Only the first three frames are
                // ever drawn, and ticks past 120 draw nothing.
                if (loadingFrameCount > 0 && loadingTick < loadingFrameCount * 40) {
                    loadingTick++;
                    if (loadingTick <= 40) {
                        g.setColor(255, 255, 255);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(loadingFrames[0], (screenWidth - loadingFrames[0].getWidth()) >> 1, (screenHeight - loadingFrames[0].getHeight()) >> 1, 0);
                    } else if (loadingTick <= 80) {
                        g.setColor(255, 255, 255);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(loadingFrames[1], (screenWidth - loadingFrames[1].getWidth()) >> 1, (screenHeight - loadingFrames[1].getHeight()) >> 1, 0);
                    } else if (loadingTick <= 120) {
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(loadingFrames[2], (screenWidth - loadingFrames[2].getWidth()) >> 1, (screenHeight - loadingFrames[2].getHeight()) >> 1, 0);
                    }
                } else {
                    if (exitRequested) {
                        paintMenu(g);
                        break;
                    } else if (confirmOpen) {
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.setColor(16777215);
                        g.drawString("Bạn có muốn xem giới thiệu ?", screenWidth >> 1, screenHeight >> 1, 17);
                        g.drawString("ok", 2, screenHeight - 2, 36);
                        g.drawString("ko", screenWidth - 2, screenHeight - 2, 40);
                        break;
                    } else if (loadImageA == null) {
                        try {
                            loadImageA = Image.createImage("/ld0.png");
                            loadImageB = Image.createImage("/ld1.png");
                            // The splash frames are dropped once the loading images are loaded.
                            for (i = 0; i < loadingFrameCount; i++) loadingFrames[i] = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (menuBackground == null) menuBackground = new Sprite("menu_bg.png");
                        menuBackground.draw(g, 0, 0);
                        g.drawImage(loadImageA, 0, screenHeight - loadImageA.getHeight() - 48, 0);
                        g.drawImage(loadImageB, (progress * 10) - lastError, screenHeight - 82, 0);
                        g.drawImage(loadImageB, 240 - (progress * 10) + lastError, screenHeight - 54, 0);
                        if ((progress * 10) - lastError >= 240) lastError = ((progress * 10) - lastError) + 240;
                    }
                    g.setColor(16711680);
                    g.setColor(65382);
                    // progress runs 0..80 and is shown as progress * 5 / 4, minus 1 above 75. For
                    // example, 76 shows 94 and 80 shows 99, so the text never reaches 100.
                    g.drawString(GameCanvas.loadingText + (((progress * 5) >> 2) + ((progress > 75) ? -1 : 0)) + "%", screenWidth >> 1, screenHeight - 75, 17);
                    if (progress < 80) {
                        progress++;
                    } else {
                        // Once progress reaches 80, this screen is replaced by a fresh menu
                        // screen.
                        controller.currentScene = new MenuScreen((byte) -1, (byte) 0);
                    }
                }
                break;
            case -3:
                int lineY = screenHeight - font.getHeight() - 10;
                menuBackground.paint(g);
                if (typing) {
                    // fadeLevelB and fadeAlpha are treated as 0..256 scales. 255 * level >> 8
                    // gives the red and green parts, and 51 * level >> 8 gives the blue part.
                    int quickAlpha = (fadeLevelB * 255) >> 8;
                    int stdAlpha = (fadeLevelB * 255) >> 8;
                    int lowAlpha = (fadeLevelB * 51) >> 8;
                    g.setColor((fadeAlpha * 255) >> 8, (fadeAlpha * 255) >> 8, (fadeAlpha * 51) >> 8);
                    g.drawString(typedText, titleX, (screenHeight >> 1) - 1, 20);
                    g.setColor(quickAlpha, stdAlpha, lowAlpha);
                    g.drawString("" + currentChar, titleX + font.stringWidth(typedText), (screenHeight >> 1) - 1, 20);
                    // The icon only slides while fadeAlpha is between 1 and 253. Rows whose delay
                    // entry is -1 get no icon.
                    if (fadeAlpha <= 253 && fadeAlpha != 0 && lineIndex < lineDelays.length && lineDelays[lineIndex] != -1) {
                        Sprite sprite = Sprite.frames[12 + (lineDelays[lineIndex] % Sprite.iconCount)][0];
                        // The x position runs from screenWidth at fadeAlpha 0 to -width at 256, so
                        // the icon crosses the screen right to left.
                        sprite.draw(g, screenWidth - (((screenWidth + sprite.width) * fadeAlpha) >> 8), (screenHeight >> 1) + (lineHeight << 1));
                    }
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(16777215);
                g.drawLine(0, lineY, screenWidth, lineY);
                g.setColor(-11202219);
                g.fillRect(0, lineY + 1, screenWidth, screenHeight - lineY);
                if (blink) {
                    String confirmText = SceneNode.replaceOnce(SceneNode.getText(227), "%B", SceneNode.getText(238));
                    g.setColor(0);
                    // The same text is drawn first in black one pixel lower as a shadow, then in
                    // white on top.
                    g.drawString(confirmText, (screenWidth >> 1) - 1, ((lineY + 4) - 1), 17);
                    g.setColor(16777215);
                    g.drawString(confirmText, screenWidth >> 1, (lineY + 3) - 1, 17);
                }
                break;
            case -1:
                if (introStarted) {
                    if (fadeDone) {
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        Sprite s = Sprite.frames[53][0];
                        s.draw(g, (screenWidth - s.width) >> 1, (screenHeight - s.height) >> 1);
                        // Returns before the shared soft-key drawing at the end of paint, so the
                        // intro shows no corner buttons.
                        if (blink) g.setColor(16777215);
                        return;
                    } else {
                        g.setColor(16777215);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        backgroundSprite.draw(g, (screenWidth - backgroundSprite.width) >> 1, (screenHeight - backgroundSprite.height) >> 1);
                        return;
                    }
                }
                break;
            case 2:
                // Draws nothing at all until pendingEnd is set.
                if (!pendingEnd) {
                    return;
                }
                if (currentMenu == 18) {
                    this.drawBackground(g);
                    g.setColor(Anim.textColors[scoreSet ? 0 : 1]);
                    int scoreY = lastY;
                    int stepY = (screenHeight - scoreY) / 10;
                    int textX = ((screenWidth - 70) >> 1) - 4;
                    long[] scores = scoreSet ? scoresB : scoresA;
                    boolean highlight = false;
                    // Ten score rows are spaced evenly from lastY down to the bottom of the
                    // screen. Both score arrays must hold at least 10 entries.
                    for (i = 0; i < 10; i++) {
                        String rank = "" + (i + 1);
                        // Pads the rank to two digits, so 1 becomes "01" and the columns line up.
                        if (rank.length() < 2) rank = "0" + rank;
                        g.setColor(0);
                        g.setColor(highlight ? -15590330 : 7552900);
                        // Flips the row style every row, so the backgrounds alternate starting
                        // with the highlighted one.
                        highlight = !highlight;
                        if (highlight) {
                            Sprite.frames[9][0].draw(g, (screenWidth >> 1) - Sprite.frames[5][0].width, scoreY - 3);
                            Sprite.frames[9][1].draw(g, screenWidth >> 1, scoreY - 3);
                        } else {
                            Sprite.frames[5][0].draw(g, (screenWidth >> 1) - Sprite.frames[5][0].width, scoreY - 3);
                            Sprite.frames[5][1].draw(g, screenWidth >> 1, scoreY - 3);
                        }
                        Sprite.drawText(g, ":" + rank + ":", textX, scoreY, 0);
                        Sprite.drawText(g, "" + scores[i], textX + 35, scoreY, 8);
                        scoreY += stepY;
                    }
                } else {
                    this.drawBackground(g);
                    // Particles are clipped to a 16 px inset border, and then the full clip is
                    // restored.
                    g.setClip(16, 16, screenWidth - 32, screenHeight - 32);
                    drawParticles(g);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                paintOverlay(g);
                break;
            case 3:
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0xFFFFFF);
                // Each wrapped line is centred at half the screen width, starting 20 px above the
                // middle.
                String[] lines = wrapText(Menu.noticeText, GameCanvas.screenWidth, boldFont, '\n');
                int h = Font.getFont(64, 0, 8).getHeight();
                int startY = (GameCanvas.screenHeight >> 1) - 20;
                Graphics gg = g;
                for (int j = 0; j < lines.length; j++) {
                    gg.drawString(lines[j], GameCanvas.screenWidth >> 1, startY + j * h, 17);
                }
                g.drawString("Vào mạng", 3, GameCanvas.screenHeight - 3, 36);
                g.drawString("Thoát", GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 3, 40);
                break;
        }
        // The confirm and back corner sprites are skipped on the notice screen, which draws its
        // own labels.
        if (animDone && state != 3) {
            if (resultPanel == null) resultPanel = new Sprite("sure.png");
            resultPanel.draw(g, 2, screenHeight - resultPanel.height - 2);
        }
        if (forceLayout && state != 3) {
            if (backButton == null) backButton = new Sprite("back.png");
            backButton.draw(g, (screenWidth - backButton.width) - 2, (screenHeight - backButton.height) - 2);
        }
    }
}
