/**
 * Drives the story game inside the emulator's MIDlet class loader (see Emulator, Jobs).
 */
public final class JobsStory {
    private JobsStory() {
    }

    static void log(String s) {
        System.out.println("[story] " + s);
    }

    static DeviceInfo level() {
        MenuScreen s = Jobs.scene();
        // Null while a menu, not a level, is the scene.
        return s instanceof DeviceInfo ? (DeviceInfo) s : null;
    }

    public static String status() {
        DeviceInfo w = level();
        if (w == null) {
            return Jobs.describe();
        }
        Unit p = w.player;
        // Positions are shifted right by 10 to drop the fraction bits: a posX of 5120 prints as 5.
        String ps = p == null ? "no player" : "player x=" + (p.posX >> 10) + " y=" + (p.posY >> 10) + " hp=" + p.health
                + " ground=" + p.onGround + " state=" + p.state + " livesLeft=" + p.livesLeft + " dir=" + p.dir;
        return "roundState=" + w.roundState + " menu=" + safe(w, "currentMenu") + " " + ps + " enemies=" + w.enemyList.count
                + " shots=" + w.playerShots.count + " eshots=" + w.enemyShots.count + " pickups=" + safe(w, "pickups")
                + " score=" + Anim.playerScore + "/" + Anim.bonusPoints + " waiting=" + w.waitingForInput + " lvl=" + MenuScreen.currentLevelId;
    }

    static String safe(Object o, String f) {
        try {
            Object v = Jobs.get(o, f);
            // A SceneNode list prints as its count; an unreadable field prints "?".
            return v instanceof SceneNode ? "" + ((SceneNode) v).count : "" + v;
        } catch (Exception e) {
            return "?";
        }
    }

    /**
     * The last logged trace line, kept so that an unchanged state is not logged again.
     */
    static String last = "";

    /** play() jumps over an enemy too close to shoot instead of fighting it. */
    static boolean passEnemies;

    static String enemies() {
        String s = "";
        // The list's head holds no enemy; the enemies start at head.next.
        for (SceneNode n = level().enemyList.next; n != null; n = n.next) {
            Anim e = (Anim) n.target;
            s += (e.posX >> 10) + "/" + (e.posY >> 10) + ":" + e.health + " ";
        }
        return s;
    }

    static void trace() {
        DeviceInfo w = level();
        String s = status() + (w == null ? "" : " pa=" + w.pendingAction + " hint=" + safe(w, "keyHint") + "/" + safe(w, "hasPendingKey")
                + "/" + safe(w, "pendingActorIndex") + " fight=" + w.fightMode + " [" + enemies() + "]");
        // "x=<digits> " is stripped before comparing, so walking alone logs nothing. Enemy
        // positions use "x/y", so their moves still log.
        if (!s.replaceAll("x=[0-9]* ", "").equals(last.replaceAll("x=[0-9]* ", ""))) {
            log("  " + s);
            last = s;
        }
    }

    static void hold(int key, long ms) throws Exception {
        // The key stays down for ms while the state is traced every 50 ms; 100 ms pass after the
        // release.
        GameCanvas.instance.keyPressed(key);
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            trace();
        }
        GameCanvas.instance.keyReleased(key);
        Thread.sleep(100);
    }

    /** From the main menu: new game, the hero, name and level menus, the tutorial question, into the level. */
    public static String startStory(boolean tutorial) throws Exception {
        Jobs.toMainMenu(false);
        // The menus run as for a licensed game from here on.
        Menu.licensed = true;
        // At most six menus are stepped through, half a second apart, stopping once a level is the
        // scene.
        for (int i = 0; i < 6 && level() == null; i++) {
            log("menu: " + Jobs.describe());
            // Only a menu takes the key: one landing on the level as it appears would open its menu.
            if (Jobs.scene().state == 2) {
                // On menu 31 the right soft key declines the tutorial and the left one takes it;
                // every other menu goes on with the left soft key.
                Jobs.press(((Byte) Jobs.get(Jobs.scene(), "currentMenu")) == 31 && !tutorial ? Jobs.SOFT_RIGHT : Jobs.SOFT_LEFT);
            }
            Thread.sleep(500);
        }
        Jobs.waitFor("the level in play", 30000, new Jobs.Check() {
            public boolean ok() {
                // A round state of 1 with a player is taken as the level being in play.
                return level() != null && level().roundState == 1 && level().player != null;
            }
        });
        return status();
    }

    /** Turns the pages of an open dialogue with the fire key until it closes. */
    static void closeDialogue() throws Exception {
        // At most 20 pages are turned; the loop stops as soon as the dialogue no longer waits for
        // input.
        for (int i = 0; i < 20 && level().waitingForInput && level().fightMode; i++) {
            Jobs.press(Jobs.FIRE);
            Thread.sleep(150);
        }
    }

    static String menuState() throws Exception {
        MenuScreen s = Jobs.scene();
        return Jobs.describe() + " button=" + Jobs.get(s, "selectedButton") + " cursorIndex=" + Jobs.get(s, "cursorIndex")
                + (level() != null ? " roundState=" + level().roundState + " menuOpen=" + Jobs.get(s, "menuOpen") : "");
    }

    /**
     * Plays as a user would: walks right and fires, turns to an enemy behind, and turns the pages of
     * every dialogue; until done says so or ms pass. Returns whether done was reached.
     */
    static boolean play(long ms, Jobs.Check done) throws Exception {
        long end = System.currentTimeMillis() + ms;
        int tick = 0;
        while (System.currentTimeMillis() < end) {
            if (done.ok()) {
                // Keys are pressed here without matching releases, so the key state is cleared
                // before returning.
                GameCanvas.keyState = 0;
                return true;
            }
            DeviceInfo w = level();
            if (w != null && w.roundState == 1 && w.player != null) {
                // In a dialogue, held keys are dropped and fire turns the page. continue skips the
                // tick and the sleep, since press() itself waits about 240 ms.
                if (w.waitingForInput && w.fightMode) {
                    GameCanvas.keyState = 0;
                    Jobs.press(Jobs.FIRE);
                    continue;
                }
                Anim near = null;
                for (SceneNode n = w.enemyList.next; n != null; n = n.next) {
                    Anim e = (Anim) n.target;
                    // Only living enemies within 200 << 10 = 204800 position units, 200 whole
                    // units, are candidates; the nearest one wins.
                    if (e != null && e.health > 0 && Math.abs(e.posX - w.player.posX) < 200 << 10
                            && (near == null || Math.abs(e.posX - w.player.posX) < Math.abs(near.posX - w.player.posX))) {
                        near = e;
                    }
                }
                int key = Jobs.RIGHT;
                // Fire goes down every third tick while walking and every second tick when an
                // enemy is near.
                boolean fire = tick % 3 == 0;
                if (near != null) {
                    // Face the nearest enemy and fire; close in only while it is far.
                    boolean behind = near.posX < w.player.posX;
                    key = behind ? Jobs.LEFT : Jobs.RIGHT;
                    fire = tick % 2 == 0;
                    // When the player's dir already matches the chosen side (2 when the enemy is
                    // behind, 5 otherwise) and the enemy is within 120 units, walking stops and
                    // only firing goes on.
                    if (w.player.dir == (behind ? 2 : 5) && Math.abs(near.posX - w.player.posX) < 120 << 10) {
                        key = 0;
                    }
                    // One too close to hit is jumped over.
                    if (passEnemies && Math.abs(near.posX - w.player.posX) < 32 << 10) {
                        key = Jobs.RIGHT;
                        fire = false;
                    }
                }
                // && binds before ||, so UP goes down either when passing a close enemy or on
                // every tenth tick while a key is pending.
                if (passEnemies && near != null && Math.abs(near.posX - w.player.posX) < 32 << 10 || w.hasPendingKey && tick % 10 == 0) {
                    GameCanvas.instance.keyPressed(Jobs.UP);
                } else {
                    GameCanvas.instance.keyReleased(Jobs.UP);
                }
                // Both directions are released every tick before the chosen one is pressed, so a
                // turn never holds left and right together.
                GameCanvas.instance.keyReleased(Jobs.LEFT);
                GameCanvas.instance.keyReleased(Jobs.RIGHT);
                if (key != 0) {
                    GameCanvas.instance.keyPressed(key);
                }
                if (fire) {
                    GameCanvas.instance.keyPressed(Jobs.FIRE);
                } else {
                    GameCanvas.instance.keyReleased(Jobs.FIRE);
                }
            }
            tick++;
            Thread.sleep(100);
            // Traces about once a second, every ten 100 ms ticks.
            if (tick % 10 == 0) {
                trace();
            }
        }
        GameCanvas.keyState = 0;
        // done is asked once more after the deadline, so a state reached on the last tick still
        // counts.
        return done.ok();
    }

    /** A story level: the player walks right on the ground, meets the first wave and shoots an enemy dead. */
    public static String walkAndKill() throws Exception {
        startStory(false);
        int x0 = level().player.posX;
        // A one-element array, so the anonymous check can update the count.
        final int[] enemiesSeen = { 0 };
        boolean killed = play(60000, new Jobs.Check() {
            public boolean ok() {
                enemiesSeen[0] = Math.max(enemiesSeen[0], level().enemyList.count);
                // One hit kills, so the trial's time is enough; the shot and the death are the game's.
                for (SceneNode n = level().enemyList.next; n != null; n = n.next) {
                    Anim e = (Anim) n.target;
                    if (e != null && e.health > 1) {
                        e.health = 1;
                    }
                }
                // Any score is taken as the first kill.
                return Anim.playerScore > 0;
            }
        });
        Unit p = level().player;
        return "moved=" + ((p.posX - x0) >> 10) + " y=" + (p.posY >> 10) + " enemies=" + enemiesSeen[0] + " killed=" + killed
                + " left=" + level().enemyList.count + " score=" + Anim.playerScore;
    }

    /** The first wave's enemy, put where the hero stands, takes the hero's shot. */
    public static String shootEnemyAtHero() throws Exception {
        startStory(false);
        play(40000, new Jobs.Check() {
            public boolean ok() {
                return level().enemyList.count > 0;
            }
        });
        Unit p = level().player;
        Anim e = (Anim) level().enemyList.next.target;
        int health = e.health;
        // Up to 10 shots. Before each, the player's health is refilled, and the enemy is moved
        // onto the player with its box updated so the shot meets it there.
        for (int i = 0; i < 10 && e.health == health; i++) {
            p.health = p.maxHealth;
            e.posX = p.posX;
            e.posY = p.posY;
            e.updateBox();
            Jobs.press(Jobs.FIRE);
        }
        return "hit=" + (e.health < health) + " health " + health + "->" + e.health + " dir=" + p.dir;
    }

    /** The tutorial played to its end: the results screen, then the chosen story level. */
    public static String finishLevel() throws Exception {
        startStory(true);
        // The tutorial is crossed by jumping enemies that come too close instead of fighting them.
        passEnemies = true;
        boolean ended = play(70000, new Jobs.Check() {
            public boolean ok() {
                // A round state of 4 or more counts as the level's end.
                return level().roundState >= 4;
            }
        });
        Jobs.waitFor("the results menu", 5000, new Jobs.Check() {
            public boolean ok() throws Exception {
                return level().roundState == 5 && ((Byte) Jobs.get(level(), "currentMenu")) == 16;
            }
        });
        Thread.sleep(2200);
        Jobs.press(Jobs.FIRE);
        Jobs.waitFor("the next level", 30000, new Jobs.Check() {
            public boolean ok() {
                // The next level must be in play with current level id 0.
                return level() != null && level().roundState == 1 && level().player != null && MenuScreen.currentLevelId == 0;
            }
        });
        return "ended=" + ended + " next=" + MenuScreen.currentLevelId + " " + status();
    }

    /** The player is shot down: lies down, respawns with a life less; with none left the lives screen shows. */
    public static String dieAndRespawn() throws Exception {
        startStory(false);
        final int lives = level().player.livesLeft;
        play(40000, new Jobs.Check() {
            public boolean ok() {
                return level().enemyList.count > 0;
            }
        });
        // Keys are cleared so the player stops while waiting to be shot.
        GameCanvas.keyState = 0;
        // With health 1, the next hit kills.
        level().player.health = 1;
        Jobs.waitFor("the player's death", 30000, new Jobs.Check() {
            public boolean ok() {
                // Any state other than 0 counts as the death; state 0 with full health counts as
                // the respawn.
                return level().player.state != 0;
            }
        });
        Jobs.waitFor("the respawn", 10000, new Jobs.Check() {
            public boolean ok() {
                return level().player.state == 0 && level().player.health == level().player.maxHealth;
            }
        });
        String first = "lives " + lives + "->" + level().player.livesLeft;
        log(first + " " + status());
        Jobs.waitFor("the respawn blink to end", 5000, new Jobs.Check() {
            public boolean ok() {
                return !level().player.flashing;
            }
        });
        // The health is lowered only after the blink has ended.
        level().player.health = 1;
        Jobs.waitFor("the last death", 30000, new Jobs.Check() {
            public boolean ok() {
                // With no lives left, the final death shows as state 2 with the level exiting.
                return level().player.state == 2 && level().exiting;
            }
        });
        // The lives screen counts as shown when the active overlay is gameData.
        return first + " gameOver=" + (MenuScreen.activeOverlay == MenuScreen.gameData) + " lives=" + level().player.livesLeft;
    }

    /**
     * In play the left soft key opens the level menu, whose first entry resumes; the right soft key
     * opens the weapon menu and closes it; the quit entry, confirmed, leaves for the main menu.
     */
    public static String pauseResumeQuit() throws Exception {
        startStory(false);
        closeDialogue();
        StringBuffer out = new StringBuffer();
        Jobs.press(Jobs.SOFT_LEFT);
        out.append("menu=" + Jobs.get(level(), "currentMenu") + "/" + level().roundState);
        int x = level().player.posX;
        GameCanvas.instance.keyPressed(Jobs.RIGHT);
        Thread.sleep(500);
        GameCanvas.instance.keyReleased(Jobs.RIGHT);
        // While the level menu is open, holding right for 500 ms must leave posX unchanged.
        out.append(" frozen=" + (level().player.posX == x));
        Jobs.press(Jobs.FIRE);
        out.append(" resumed=" + level().roundState);
        Jobs.press(Jobs.SOFT_RIGHT);
        out.append(" weapons=" + Jobs.get(level(), "currentMenu") + "/" + level().roundState);
        Jobs.press(Jobs.SOFT_RIGHT);
        out.append(" closed=" + level().roundState);
        Jobs.press(Jobs.SOFT_LEFT);
        // At most four steps down to the quit entry at button 2.
        for (int i = 0; i < 4 && ((Integer) Jobs.get(level(), "selectedButton")) != 2; i++) {
            Jobs.press(Jobs.DOWN);
        }
        out.append(" at=" + Jobs.get(level(), "selectedButton"));
        Jobs.press(Jobs.FIRE);
        out.append(" confirm=" + Jobs.get(level(), "currentMenu"));
        Jobs.press(Jobs.SOFT_LEFT);
        Thread.sleep(1000);
        out.append(" after=" + Jobs.describe());
        Jobs.waitFor("the main menu", 20000, new Jobs.Check() {
            public boolean ok() throws Exception {
                // level() is null once the scene is no longer a DeviceInfo.
                return level() == null && Jobs.scene().state == 2 && ((Byte) Jobs.get(Jobs.scene(), "currentMenu")) == 0;
            }
        });
        return out.append(" quit=").append(Jobs.describe()).toString();
    }

    /** Level 1's mount: the hero walks onto it, its shots cost the mount health, and the down key leaves it standing. */
    public static String rideMount() throws Exception {
        startStory(false);
        final Unit p = level().player;
        play(60000, new Jobs.Check() {
            public boolean ok() {
                for (SceneNode n = level().enemyList.next; n != null; n = n.next) {
                    ((Anim) n.target).health = Math.min(((Anim) n.target).health, 1);
                }
                return p.hasCompanion;
            }
        });
        Anim mount = p.companion;
        String r = "rode=" + p.hasCompanion + " weapon=" + p.weaponIndex;
        // The fire key is held for 1 s while riding; the mount's health and the ammo are read
        // afterwards.
        hold(Jobs.FIRE, 1000);
        r += " mount=" + mount.health + " ammo=" + p.ammo;
        Jobs.press(Jobs.DOWN);
        return r + " left=" + !p.hasCompanion + " weapon=" + p.weaponIndex + " standing=" + (mount.team != null && mount.mounted);
    }

    /** A full energy meter: the special key starts the special, which drains the meter and ends when it is empty. */
    public static String special() throws Exception {
        startStory(false);
        final DeviceInfo w = level();
        // 255 is the full meter that the special needs.
        w.energy = 255;
        // The intro dialogue may open only after the level shows, and the key would skip it.
        for (int i = 0; i < 5 && !w.cameraFollowing; i++) {
            closeDialogue();
            // 48 is the MIDP key code of the digit key 0. Up to five tries, each after closing any
            // dialogue, until the camera follows.
            Jobs.press(48);
        }
        String r = "on=" + w.cameraFollowing;
        Thread.sleep(1000);
        // After 1 s the meter must be below full.
        r += " drained=" + (w.energy < 255);
        Jobs.waitFor("the special's end", 20000, new Jobs.Check() {
            public boolean ok() {
                return !w.cameraFollowing;
            }
        });
        return r + " ended energy=" + w.energy;
    }

    /**
     * Runs only the pause, resume and quit job.
     */
    public static String all() throws Exception {
        return pauseResumeQuit();
    }
}
