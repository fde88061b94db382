import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import billing.Billing;

/**
 * A purchase overlay. A scene shows one by pointing MenuScreen.activeOverlay at it and toggling
 * its exiting flag; while the flag is set the scene hands each update to dispatchState() and each
 * paint to paint(). The statics hold the store and licence settings. licensed, purchased,
 * activated, demoMode, pauseActive and every unlocked start false. Buying goes through the billing
 * stand-in, which answers unpaid: a paid answer marks the overlay unlocked, and the full game
 * (playScreen) also sets pauseActive, which ends the trial check in DeviceInfo.update.
 */
public final class Menu {
    // The level scene being played, or null outside a level.
    public static DeviceInfo current;
    public static boolean demoMode;
    public static boolean pauseActive;
    public static boolean licensed;
    public static boolean purchased;
    public static boolean activated;
    public static boolean extraLevels;
    public static boolean extraOption;
    public static boolean moreGamesEnabled;
    // Opened by platformRequest; the empty string asks the device for nothing.
    public static String url;
    public static String downloadUrl;
    public static String menuTexts;
    public static String noticeText;
    // The number of /logoN.png splash logos.
    public static int logoTotal;
    public boolean unlocked;
    // Set while the overlay is shown.
    public boolean active;
    public boolean hasSecondary;
    private String item;
    private String text;
    // Set once the billing stand-in has answered unpaid, to say so.
    private boolean refused;

    static {
        // Runs when the class is first used, so these statics are set before anything reads them.
        Static.regClass(11);
        initStatics();
    }

    private Menu(String item, String text) {
        this.item = item;
        this.text = text;
    }

    /**
     * Builds the five overlays that MenuScreen holds, and the texts.
     */
    public static void init() {
        MenuScreen.playScreen = new Menu("full", "Bạn cần mua bản đầy đủ để chơi tiếp.");
        MenuScreen.gameState = new Menu("continue", "Mua bản đầy đủ để chơi tiếp các màn đã qua.");
        MenuScreen.helpScreen = new Menu("weapon6", "Mua bản đầy đủ để mở khóa vũ khí này.");
        MenuScreen.levelScreen = new Menu("weapon", "Mua bản đầy đủ để đổi vũ khí.");
        MenuScreen.gameData = new Menu("lives", "Hết mạng! Mua bản đầy đủ để chơi tiếp.");
        menuTexts = "Trò chơi bắn súng hành động. Vượt qua các màn, hạ gục quân địch và trùm để chiến thắng.\nPhiên bản 1.0";
        noticeText = "Cảm ơn bạn đã chơi!\nVào mạng để xem thêm trò chơi khác.";
    }

    /**
     * One update while shown. The first call only swallows the key that opened the overlay. The
     * left soft key asks the billing stand-in, and a paid answer unlocks the overlay; the right
     * soft key closes the overlay, and on the out-of-lives overlay in a level it also ends the round.
     */
    public final void dispatchState() {
        if (!this.active) {
            this.active = true;
            // Clearing the keys means the press that opened the overlay cannot also press a soft
            // key on this first update.
            GameCanvas.keyState = 0;
            return;
        }
        if ((GameCanvas.keyState & 64) != 0) {
            GameCanvas.keyState = 0;
            if (Billing.buy(this.item)) {
                this.unlocked = true;
                if (this == MenuScreen.playScreen) {
                    pauseActive = true;
                }
                // The overlay is unlocked before it closes, so the scene already sees unlocked
                // once exiting clears.
                this.close();
            } else {
                this.refused = true;
            }
        } else if ((GameCanvas.keyState & 128) != 0) {
            GameCanvas.keyState = 0;
            this.close();
            // The round ends only inside a level; outside one current is null.
            if (this == MenuScreen.gameData && current != null) {
                current.loseGame();
            }
        }
    }

    private void close() {
        this.active = false;
        this.refused = false;
        // With exiting cleared, the scene takes its updates and paints back.
        GameCanvas.instance.currentScene.exiting = false;
    }

    /**
     * A dark screen with the message in a framed panel, and the soft-key hints.
     */
    public final void paint(Graphics g) {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        // Proportional face, plain style, small size.
        Font font = Font.getFont(64, 0, 8);
        g.setClip(0, 0, w, h);
        g.setFont(font);
        g.setColor(0x080C10);
        g.fillRect(0, 0, w, h);
        g.setColor(0x101820);
        g.fillRect(10, (h >> 1) - 60, w - 20, 120);
        g.setColor(0xFFFFFF);
        // drawRect covers width plus one by height plus one pixels, so w - 21 by 119 outlines
        // exactly the w - 20 by 120 panel filled above.
        g.drawRect(10, (h >> 1) - 60, w - 21, 119);
        // Text is centred at w / 2 with width w - 40, leaving 10 pixels inside each side of the
        // panel. Text starts 10 pixels below the panel top.
        String[] lines = SceneNode.wrapText(this.refused ? "Chưa thanh toán được. Bạn chưa mua bản đầy đủ." : this.text, w - 40, font);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], w >> 1, (h >> 1) - 50 + i * font.getHeight(), 17);
        }
        // Anchor 36 is LEFT | BOTTOM and 40 is RIGHT | BOTTOM, so the hints sit in the bottom
        // corners.
        g.drawString("Mua", 2, h - 2, 36);
        g.drawString("Trở về", w - 2, h - 2, 40);
    }

    public static void initStatics() {
        url = "";
        downloadUrl = "";
        logoTotal = 3;
    }

    public static void clears() {
        // After this the texts are null, and init() and initStatics() must run again before the
        // overlay is shown.
        current = null;
        url = null;
        downloadUrl = null;
        menuTexts = null;
        noticeText = null;
        logoTotal = 0;
    }
}
