import java.io.DataInputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

/**
 * Runs inside the game's class loader (see Emulator): loads the level files and drives the
 * versus, training and boss levels through the game's own code.
 */
public final class JobsVersus {
    private JobsVersus() {
    }

    /** Calls a private static method (a method handle: Method.invoke breaks in this loader after 15 calls). */
    static Object call(Class c, String name) throws Throwable {
        // Only methods without parameters can be called: the lookup uses an empty parameter list.
        Method m = c.getDeclaredMethod(name, new Class[0]);
        m.setAccessible(true);
        // unreflect works on a private method only because setAccessible was called on it first.
        return MethodHandles.lookup().unreflect(m).invokeWithArguments(new Object[0]);
    }

    /**
     * Loads each level (training -1, story 0..15, versus 16..19) the way the loading thread does:
     * openLevelStream, then new DeviceInfo(stream, headerGameMode, headerLevelIndex, false, 0). Returns the faults.
     */
    public static String loadEveryLevel() throws Throwable {
        StringBuffer faults = new StringBuffer();
        // Level ids run from -1 (training) through 0..15 (story) to 16..19 (versus), which is 21
        // loads in all.
        for (int hp = -1; hp < 20; hp++) {
            DeviceInfo level = null;
            String name = "level " + hp;
            try {
                // openLevelStream opens the level named by currentLevelId, so this must be set
                // first.
                MenuScreen.currentLevelId = (byte) hp;
                DataInputStream stream = (DataInputStream) call(MenuScreen.class, "openLevelStream");
                // The header fields are only read after openLevelStream has filled them for this
                // level.
                byte mode = ((Byte) Jobs.get(MenuScreen.class, "headerGameMode")).byteValue();
                byte index = ((Byte) Jobs.get(MenuScreen.class, "headerLevelIndex")).byteValue();
                name += " (mode " + mode + ", set " + index + ")";
                // Versus levels (16 and up) must carry mode 1, and all others mode 0.
                if (mode != (hp >= 16 ? 1 : 0)) {
                    faults.append(name + ": wrong mode\n");
                }
                level = new DeviceInfo(stream, mode, index, false, (byte) 0);
            } catch (Throwable t) {
                // A level that fails to parse leaves spawnEntries null, and the constructor throws.
                faults.append(name + ": " + t + "\n");
                // level is still null here, so the checks below must be skipped.
                continue;
            }
            // The checks are ordered so that tileGrid[0] is only read once tileGrid is known to be
            // non-null and to have mapCols (at least 10) columns. The grid is indexed [col][row].
            // A player is required only in mode 0, because versus levels use the fleet instead.
            if (level.spawnEntries == null || level.spawnEntries.length == 0 || level.tileGrid == null
                    || level.mapCols < 10 || level.tileGrid.length != level.mapCols
                    || level.tileGrid[0].length != level.mapRows
                    || (level.gameMode == 0 && level.player == null)) {
                faults.append(name + ": not parsed: " + level.mapCols + "x" + level.mapRows + " player "
                        + level.player + "\n");
            }
        }
        return faults.toString();
    }

    /**
     * Story level 0 with a ground tile put into the top row of its map (the rest of that row
     * empty), loaded as loadEveryLevel loads it. Returns the fault, or "".
     */
    public static String levelWithGroundInTheTopRow() throws Throwable {
        MenuScreen.currentLevelId = 0;
        DataInputStream stream = (DataInputStream) call(MenuScreen.class, "openLevelStream");
        byte mode = ((Byte) Jobs.get(MenuScreen.class, "headerGameMode")).byteValue();
        byte index = ((Byte) Jobs.get(MenuScreen.class, "headerLevelIndex")).byteValue();
        // The top bit of the column count is masked off, and the count is written back without it.
        int cols = stream.readShort() & 0x7fff;
        short rows = stream.readShort();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        out.writeShort(cols);
        out.writeShort(rows);
        int tile = 0;
        // This takes the first walkable tile of this level's tile set. If the set has no walkable
        // tile, it throws ArrayIndexOutOfBounds.
        while (!DeviceInfo.walkableTiles[index][tile]) {
            tile++;
        }
        out.writeByte(tile);
        // 0x7f has the top bit clear, so each of these is a single-tile byte, one for each
        // remaining column. That makes the new row exactly cols columns wide.
        for (int col = 1; col < cols; col++) {
            out.writeByte(0x7f);
        }
        // The file's own top row: runs (top bit set, then the tile) and single tiles.
        for (int col = 0; col < cols; col++) {
            byte b = stream.readByte();
            if ((b & 0x80) != 0) {
                stream.readByte();
                // A run covers (b & 0x7f) columns, less one because the loop adds one. For
                // example, b = 0x85 is a run of 5, so col moves on by 4 and then 1.
                col += (b & 0x7f) - 1;
            }
        }
        // Everything after the top row is copied unchanged. Only the first row differs from the
        // file.
        for (int b; (b = stream.read()) != -1;) {
            out.writeByte(b);
        }
        DeviceInfo level = new DeviceInfo(new DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())),
                mode, index, false, (byte) 0);
        // The check looks at row index rows - 1 for the written top row. A -1 there means the
        // ground tile did not land in the grid.
        return level.spawnEntries == null || level.tileGrid[0][rows - 1] == -1 ? "not parsed" : "";
    }

    /** Jobs.waitFor, with the steps so far in the failure. */
    static void waitFor(String what, long millis, Jobs.Check check) throws InterruptedException {
        try {
            Jobs.waitFor(what, millis, check);
        } catch (AssertionError e) {
            // Only the message is kept, with every step logged so far put in front of it.
            throw new AssertionError(log + e.getMessage());
        }
    }

    /**
     * This is shared by all scenarios. Each public scenario that logs starts a new one, and
     * toStoryLevel appends to whatever is there.
     */
    static StringBuffer log = new StringBuffer();

    static void step(String what, int key) throws Exception {
        Jobs.press(key);
        // The game gets 300 ms to act on the key before its state is logged.
        Thread.sleep(300);
        log.append(what + " -> " + Jobs.describe() + "\n");
    }

    static byte menu() throws Exception {
        return ((Byte) Jobs.get(Jobs.scene(), "currentMenu")).byteValue();
    }

    /** Menu 34: opens the first row of the grid (the goal), picks column `value` and closes it again. */
    static void pick(String what, int value) throws Exception {
        step("menu 34: open " + what, Jobs.FIRE);
        // A value of 0 picks the first column without moving.
        for (int i = 0; i < value; i++) {
            step("menu 34: down", Jobs.DOWN);
        }
        step("menu 34: pick", Jobs.FIRE);
        step("menu 34: close", Jobs.LEFT);
    }

    /** Main menu -> menu 1 -> versus (menu 3, variant = currentSlot) -> 36 -> 34 (goal) -> 35 -> the match. */
    public static String toVersusMatch(int variant, int victory) throws Exception {
        log = new StringBuffer();
        // Without the licence the game shows the buy overlay instead of going on (see MenuTest).
        Menu.licensed = true;
        step("main: confirm", Jobs.FIRE);
        step("menu 1: down", Jobs.DOWN);
        step("menu 1: confirm", Jobs.FIRE);
        // variant is the number of rows moved down in menu 3. For example, 1 is capture the flag.
        for (int i = 0; i < variant; i++) {
            step("menu 3: down", Jobs.DOWN);
        }
        step("menu 3: confirm", Jobs.FIRE);
        step("menu 36: go on", Jobs.SOFT_LEFT);
        pick("victory", victory);
        step("menu 34: go on", Jobs.SOFT_LEFT);
        step("menu 35: start", Jobs.SOFT_LEFT);
        // Loading a match can take a while, so 20 s are allowed for the round to reach state 1.
        waitFor("the match", 20000, new Jobs.Check() {
            public boolean ok() {
                return Jobs.scene() instanceof DeviceInfo && ((DeviceInfo) Jobs.scene()).roundState == 1;
            }
        });
        log.append("match: " + Jobs.describe() + " slot " + MenuScreen.currentSlot + " goal " + MenuScreen.menuCursorY + "\n");
        return log.toString();
    }

    /**
     * Positions are shifted right by 10 to give whole units. For example, posX 49152 is logged as
     * 48.
     */
    static String units(DeviceInfo w) {
        StringBuffer b = new StringBuffer();
        // If there is no fleet, nothing is logged. Only the four slots 0..3 are read.
        for (int i = 0; w.fleet != null && i < 4; i++) {
            Unit u = w.fleet[i];
            b.append(u == null ? " -" : " [" + (u.posX >> 10) + "," + (u.posY >> 10) + " hp" + u.health + " st"
                    + u.state + " k" + u.livesLeft + (u.region == null ? " noregion" : " r" + u.region.count) + (u.autoMove ? " auto" : "") + "]");
        }
        return b.toString();
    }

    /**
     * Capture the flag, one flag to win (menu 3 row 1, menu 34 victory column 1): both teams spawn
     * from the slots, the AI heroes move and fight, the time-up ends the match, the result screen
     * (menu 16: texts 123 and 114/115) shows, and confirm leaves for the score table (menu 18).
     */
    public static String versusMatch() throws Exception {
        toVersusMatch(1, 1);
        final DeviceInfo w = DeviceInfo.current;
        waitFor("both teams", 5000, new Jobs.Check() {
            public boolean ok() {
                return w.fleet != null && w.loaded;
            }
        });
        for (int i = 0; i < 4; i++) {
            // Slots 0 and 1 belong to the player's team, and slots 2 and 3 to the enemy's.
            if (w.fleet[i] == null || w.fleet[i].team != (i < 2 ? w.playerList : w.enemyList)) {
                throw new AssertionError(log + "slot " + i + " not on its team:" + units(w));
            }
        }
        if (w.player != w.fleet[0] || w.standA == null || w.standB == null) {
            throw new AssertionError(log + "no player or flag stands");
        }
        // Input is ignored until the round is playing and waitingForInput is off, so moving
        // earlier would prove nothing.
        waitPlay("input after the round starts", w);
        int x = w.player.posX;
        hold(Jobs.RIGHT, 400);
        if (w.player.posX <= x) {
            throw new AssertionError(log + "the player does not move");
        }
        // These values are taken after the player's own move, so the AI check below compares
        // against this moment.
        final int[] start = new int[4];
        final int[] health = new int[4];
        for (int i = 0; i < 4; i++) {
            start[i] = w.fleet[i].posX;
            health[i] = w.fleet[i].health;
        }
        waitFor("the AI heroes to move and fight", 20000, new Jobs.Check() {
            public boolean ok() {
                boolean moved = true;
                boolean hurt = false;
                // Slot 0 is driven by the test, so only slots 1..3 are checked. All of them must
                // move more than 24 units (24 << 10 raw), and any one of them being hurt is
                // enough.
                for (int i = 1; i < 4; i++) {
                    moved &= Math.abs(w.fleet[i].posX - start[i]) > 24 << 10;
                    hurt |= w.fleet[i].health < health[i];
                }
                return moved && hurt;
            }
        });
        log.append("fight:" + units(w) + "\n");
        // Whether the AI heroes capture a flag soon is luck: the round is given two seconds on
        // its clock instead, and the time-up ends it by the game's own rule.
        java.lang.reflect.Field timer = DeviceInfo.class.getDeclaredField("levelTimer");
        timer.setAccessible(true);
        timer.setLong(w, 2000L);
        waitFor("the time-up to end the match", 30000, new Jobs.Check() {
            public boolean ok() {
                return w.roundState == 5;
            }
        });
        log.append("end: captures " + w.capturesA + ":" + w.capturesB + " winner " + DeviceInfo.lastWinner + "\n");
        // Equal captures are expected to give winner 1.
        if (DeviceInfo.lastWinner != (w.capturesA > w.capturesB ? 0 : 1)) {
            throw new AssertionError(log + "wrong winner");
        }
        String[] texts = (String[]) Jobs.get(w, "itemTexts");
        String[][] lines = (String[][]) Jobs.get(w, "itemLines");
        // Text 114 names team 0 as the winner and text 115 team 1.
        String won = SceneNode.getText(DeviceInfo.lastWinner == 0 ? 114 : 115);
        // Only item 1's first line is compared, as a prefix of the full winner text.
        if (menu() != 16 || !SceneNode.getText(123).equals(texts[0]) || lines[1] == null
                || !won.startsWith(lines[1][0].trim())) {
            throw new AssertionError(log + "no result screen: menu " + menu() + " " + texts[0]);
        }
        Thread.sleep(2200);
        step("results: confirm", Jobs.FIRE);
        waitFor("the score table", 10000, new Jobs.Check() {
            public boolean ok() throws Exception {
                // Leaving the match replaces the DeviceInfo scene, so the score table is
                // recognised by state 2 and menu 18.
                return !(Jobs.scene() instanceof DeviceInfo) && Jobs.scene().state == 2 && menu() == 18;
            }
        });
        return log.toString();
    }

    /** Main menu -> menu 1 story entry (hasName starts true, so no name dialogue) -> hero menu 10 -> 31. */
    static void toHeroMenu() throws Exception {
        Menu.licensed = true;
        step("main: confirm", Jobs.FIRE);
        step("menu 1: story", Jobs.FIRE);
        if (menu() != 10) {
            throw new AssertionError(log + "no hero menu");
        }
        step("menu 10: hero", Jobs.FIRE);
    }

    static void waitPlay(String what, final DeviceInfo w) throws InterruptedException {
        waitFor(what, 10000, new Jobs.Check() {
            public boolean ok() {
                return w.roundState == 1 && !w.waitingForInput;
            }
        });
    }

    /** Holds a key down for ms milliseconds. */
    static void hold(int key, long ms) throws InterruptedException {
        // The key is pressed on the canvas directly so that it stays down for the whole hold.
        GameCanvas.instance.keyPressed(key);
        Thread.sleep(ms);
        GameCanvas.instance.keyReleased(key);
        Thread.sleep(100);
    }

    /** Turns the pages of the open dialogue until it closes. */
    static void readDialogue(final DeviceInfo w) throws Exception {
        waitFor("a dialogue", 10000, new Jobs.Check() {
            public boolean ok() {
                return w.fightMode;
            }
        });
        // At most 20 pages are turned, so a dialogue that never closes cannot loop here forever.
        // The caller's next wait then fails instead.
        for (int i = 0; i < 20 && w.fightMode; i++) {
            step("dialogue: page", Jobs.FIRE);
        }
    }

    /**
     * Training: menu 31 confirm loads level0.dat (currentLevelId -1); the intro dialogue, then the
     * press-key prompts (command 11) for right, jump and fire each wait for their key; walking to
     * the end runs the closing dialogue and ends the level, which leads on to the chosen story level.
     */
    public static String training() throws Exception {
        log = new StringBuffer();
        toHeroMenu();
        if (menu() != 31) {
            throw new AssertionError(log + "no tutorial question");
        }
        step("menu 31: yes", Jobs.FIRE);
        waitFor("the training level", 20000, new Jobs.Check() {
            public boolean ok() {
                return DeviceInfo.current != null && DeviceInfo.current.roundState == 1;
            }
        });
        final DeviceInfo w = DeviceInfo.current;
        if (MenuScreen.currentLevelId != -1 || w.gameMode != 0) {
            throw new AssertionError(log + "not the training level: " + MenuScreen.currentLevelId);
        }
        readDialogue(w);
        // Keys and hints pair up by position: hint 6 is answered by RIGHT, 2 by UP and 5 by FIRE.
        int[] keys = { Jobs.RIGHT, Jobs.UP, Jobs.FIRE };
        int[] hints = { 6, 2, 5 };
        for (int i = 0; i < 3; i++) {
            final int hint = hints[i];
            waitFor("prompt " + hint, 10000, new Jobs.Check() {
                public boolean ok() {
                    return w.hasPendingKey && w.keyHint == hint;
                }
            });
            // DOWN is a wrong key for all three prompts, so the prompt must still be waiting after
            // it.
            step("prompt " + hint + ": wrong key", Jobs.DOWN);
            if (!w.hasPendingKey || w.keyHint != hint) {
                throw new AssertionError(log + "prompt " + hint + " went on without its key");
            }
            step("prompt " + hint + ": its key", keys[i]);
        }
        readDialogue(w);
        waitPlay("play after the prompts", w);
        log.append("play at " + (w.player.posX >> 10) + "\n");
        final long end = System.currentTimeMillis() + 40000;
        // Fire stays held for the whole walk, so enemies on the way get shot. The walk ends when
        // the closing dialogue opens or after 40 s.
        GameCanvas.instance.keyPressed(Jobs.FIRE);
        while (!w.fightMode && System.currentTimeMillis() < end) {
            hold(Jobs.RIGHT, 500);
        }
        GameCanvas.instance.keyReleased(Jobs.FIRE);
        log.append("end dialogue at " + (w.player.posX >> 10) + "\n");
        readDialogue(w);
        waitFor("the level to end", 10000, new Jobs.Check() {
            public boolean ok() {
                // The level counts as ended at round state 4 or above, or once another level has
                // replaced it.
                return w.roundState >= 4 || DeviceInfo.current != w;
            }
        });
        waitFor("the chosen story level", 20000, new Jobs.Check() {
            public boolean ok() {
                return DeviceInfo.current != null && DeviceInfo.current != w && DeviceInfo.current.roundState == 1;
            }
        });
        log.append("next: level " + MenuScreen.currentLevelId + "\n");
        return log.toString();
    }

    /** Story level hp as menu 31's back key starts it once menu 2 has left selectedOption there. */
    public static DeviceInfo toStoryLevel(int hp) throws Exception {
        toHeroMenu();
        if (menu() != 31) {
            throw new AssertionError(log + "no tutorial question");
        }
        java.lang.reflect.Field f = MenuScreen.class.getDeclaredField("selectedOption");
        f.setAccessible(true);
        // The value is set on the current scene, which is the menu 31 screen, so that its back key
        // starts story level hp.
        f.setInt(Jobs.scene(), hp);
        step("menu 31: no", Jobs.SOFT_RIGHT);
        waitFor("level " + hp, 20000, new Jobs.Check() {
            public boolean ok() {
                return DeviceInfo.current != null && DeviceInfo.current.roundState == 1;
            }
        });
        return DeviceInfo.current;
    }

    /** The boss unit (kind 4) in the enemy list, or null. */
    static Unit boss(DeviceInfo w) {
        // The list is searched from the node after enemyList, and each node's target holds the
        // unit.
        for (SceneNode n = w.enemyList.next; n != null; n = n.next) {
            if (n.target instanceof Unit && ((Unit) n.target).kind == 4) {
                return (Unit) n.target;
            }
        }
        return null;
    }

    /**
     * Boss level hp: plays right through the waves to the arena (the test keeps the player alive:
     * the placeholder tables are not the job); the arena starts the boss music "BOSS" + (index + 1)
     * and the boss, whose health the bar shows; the player jumps at it and shoots it down, and its
     * death runs the closing talk and ends the level with the results (menu 16).
     */
    public static String bossLevel(int hp, int seconds) throws Exception {
        log = new StringBuffer();
        Menu.pauseActive = true;
        final DeviceInfo w = toStoryLevel(hp);
        // The multiplication is done in long so that large second counts cannot overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        Unit seen = null;
        // The loop stops when time runs out, when the level is replaced, or at round state 4 or
        // above. The results wait below then fails if the boss was not killed.
        while (System.currentTimeMillis() < end && DeviceInfo.current == w && w.roundState < 4) {
            if (w.fightMode) {
                readDialogue(w);
            }
            // Health is refilled on every pass, so the player cannot die before the boss does.
            w.player.health = w.player.maxHealth;
            Unit boss = boss(w);
            if (w.bossActive && boss != null) {
                if (seen == null) {
                    seen = boss;
                    Thread.sleep(200);
                    log.append("boss type " + boss.type + " " + boss.health + ", bar " + w.bossHealth + "/"
                            + w.bossMaxHealth + ", music " + Jobs.get(GameCanvas.instance.bgmSound, "name") + "\n");
                }
                // It keeps above the hero: jump, and fire at the top of the jump.
                hold(w.player.onGround ? Jobs.UP : w.player.posX > boss.posX ? Jobs.LEFT : Jobs.RIGHT, 50);
                // A vertical speed under 9000 either way counts as near the top of the jump.
                if (!w.player.onGround && Math.abs(w.player.speedY) < 9000) {
                    Jobs.press(Jobs.FIRE);
                }
            } else {
                Jobs.press(Jobs.FIRE);
                hold(Jobs.RIGHT, 300);
            }
        }
        waitFor("the results", 5000, new Jobs.Check() {
            public boolean ok() throws Exception {
                return w.roundState == 5 && menu() == 16;
            }
        });
        String[] texts = (String[]) Jobs.get(w, "itemTexts");
        log.append("end: boss " + (seen == null ? "none" : seen.health + ", bar " + w.bossHealth) + ", results " + texts[0]);
        // The boss must be at health 0, the bar must show 0, and the results title must be text
        // 113.
        if (seen == null || seen.health != 0 || w.bossHealth != 0 || !SceneNode.getText(113).equals(texts[0])) {
            throw new AssertionError(log);
        }
        return log.toString();
    }
}
