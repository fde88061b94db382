import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Level scene. It loads the map, owns the actor lists, camera, dialogue and round state, and steps
 * and draws them each frame. World positions are fixed point with 10 fractional bits, and a tile
 * is 24 px, so 24576 is one tile.
 */
public final class DeviceInfo extends MenuScreen {

    /**
     * textBaseline is half the spare height of a menu row: itemGap 20 with font height 14 gives 3.
     * The subtraction binds tighter than the shift.
     */
    private void cinit() {
        menuBackground = null;
        scrollArrows = Sprite.frames[51];
        textBaseline = MenuScreen.itemGap - MenuScreen.font.getHeight() >> 1;
        margin = 20;
        Anim.spriteSheet = null;
    }

    public final void stop() {
    }

    /**
     * Builds the level from dataInputStream, which readLevel closes. byte0 becomes gameMode and
     * byte1 levelIndex. In mode 1 the round timer and both side timers come from the chosen menu
     * entries.
     */
    public DeviceInfo(DataInputStream dataInputStream,
             byte byte0, byte byte1, boolean flag, byte byte2) {
        super((byte) -3, (byte) 0);
        super.hasMenuBackground = true;
        this.cinit();
        gameMode = byte0;
        levelIndex = byte1;
        if (byte0 == 1) {
            levelTimer = levelTimeLimits[MenuScreen.mapIndex];
            timeLeftA = timeLeftB = levelSeconds[MenuScreen.menuCursorY];
        }
        screenWidth2 = GameCanvas.screenWidth;
        screenHeight2 = GameCanvas.screenHeight;
        halfViewW = GameCanvas.screenWidth / 2;
        halfViewH = GameCanvas.screenHeight / 2;
        try {
            // gridHeight grows by 2 when enemy data still has to be loaded, matching the 2 added
            // to gridWidth once it is. readLevel advances gridWidth further.
            MenuScreen.gridHeight = 9;
            MenuScreen.gridWidth = 0;
            if (Anim.enemyData == null) {
                MenuScreen.gridHeight += 2;
                DataInputStream dataInputStream1;
                Anim.loadEnemies(dataInputStream1 = new DataInputStream(("".getClass())
                        .getResourceAsStream("/Enemies.dat")));
                dataInputStream1.close();
                MenuScreen.gridWidth += 2;
            }
            Image.createImage("/0.png");
            Image.createImage("/1.png");
            Image.createImage("/3.png");
            SceneNode.game = this;
            Menu.current = this;
            Anim.world = this;
            Sprite.loadLevel();
            mainSprite = new Sprite("zhuangt.png");
            spriteSet = Sprite.sideSprites;
            readLevel(dataInputStream);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.resetTransition(true);
        Anim.attach(this);
        // Kind 0 entries are queued to run on the first update. Kinds 1 and 2 become position
        // triggers. Other kinds are left out.
        for (int i = 0; i < spawnEntries.length; i++) {
            byte byte3;
            if ((byte3 = (byte) (spawnEntries[i].flags & 0xf)) == 0) {
                addItemById(i);
                continue;
            }
            if (byte3 == 2 || byte3 == 1) {
                int j = spawnEntries[i].left;
                SceneNode sceneNode;
                // Finds the first trigger whose left edge is not less than this one's, so
                // visibleObjects stays sorted by left. update() stops its scan at the first
                // trigger still ahead of the player and needs this order.
                for (sceneNode = visibleObjects.next; sceneNode != null
                        && ((SceneNode) sceneNode.target).left < j; sceneNode = sceneNode.next) {
                }
                visibleObjects.addChild(spawnEntries[i],
                        sceneNode);
            }
        }
        this.allocSpriteArrays(30);
        current = this;
        MenuScreen.closeDataStream();
        state2 = 1;
        System.gc();
        GameCanvas.keyState = 0;
    }

    /**
     * Queues spawn entry i to run at the start of the next update.
     */
    public final void addItemById(int i) {
        pendingAdd.addChild(spawnEntries[i], null);
    }

    /**
     * Negative ids mean no label. delay counts the calls still needed: the node is queued once it
     * reaches 0, and every later call queues it again.
     */
    public final void addLabelById(int i) {
        if (i < 0) {
            return;
        }
        if (--tileCodesNodes[i].delay <= 0) {
            pendingRemove.addChild(tileCodesNodes[i], null);
        }
    }

    /**
     * State 4 is turned into the results menu on the next update. Mode 1 keeps its own music.
     */
    public final void finishGame() {
        if (gameMode != 1) {
            controller.bgmSound.play(PanelState.trackNames[0], "midi",
                    (byte) 1, true, (byte) 0);
        }
        waitingForInput = true;
        state2 = 4;
        bossHealth = 0;
    }

    /**
     * Picks a random node from tileActors (flag true) or otherActors. The chosen list must not be
     * empty.
     */
    public final SceneNode pickSpawn(boolean flag) {
        SceneNode sceneNode = tileActors;
        if (!flag) {
            sceneNode = otherActors;
        }
        SceneNode sceneNode1;
        SceneNode sceneNode2 = (SceneNode) (sceneNode1 = sceneNode.next).target;
        // Steps i links past the first, so i must stay below count.
        int i = Anim.rand(sceneNode.count);
        for (int j = 0; j < i; j++) {
            sceneNode2 = (SceneNode) (sceneNode1 = sceneNode1.next).target;
        }
        return sceneNode2;
    }

    /**
     * Places the four-unit fleet and the mode-specific actors, then positions the camera. Slots 0
     * and 1 form one team and 2 and 3 the other; each unit targets both members of the other team.
     */
    public final void saveLevels() {
        boolean flag = true;
        fleet = new Unit[4];
        for (int i = 1; i < 4; i++) {
            // keyBuffer holds one pair per slot. An even byte of -1 leaves the slot empty; the
            // odd byte is passed to the Unit.
            byte byte0 = MenuScreen.keyBuffer[i << 1];
            byte byte1 = MenuScreen.keyBuffer[(i << 1) + 1];
            if (byte0 != -1) {
                // Slot 1 spawns from tileActors. Slots 2 and 3 spawn from otherActors because flag
                // is cleared after the first pass.
                SceneNode sceneNode = pickSpawn(flag);
                fleet[i] = new Unit(sceneNode.posX >> 10, sceneNode.posY >> 10,
                        byte1, flag);
            }
            flag = false;
        }

        SceneNode shipSpawn = pickSpawn(true);
        fleet[0] = player = new Unit((byte) 0, shipSpawn.posX >> 10,
                shipSpawn.posY >> 10, playerList, MenuScreen.keyBuffer[1]);
        player.kills = MenuScreen.playerCount2;
        for (int j = 0; j < 4; j++) {
            Unit unit;
            if ((unit = fleet[j]) != null) {
                if (j < 2) {
                    // (j + 1) % 2 pairs 0 with 1, and adding 2 pairs 2 with 3.
                    unit.pairedUnit = fleet[(j + 1) % 2];
                    unit.primaryTarget = fleet[2];
                    unit.secondaryTarget = fleet[3];
                } else {
                    unit.pairedUnit = fleet[(j + 1) % 2 + 2];
                    unit.primaryTarget = fleet[0];
                    unit.secondaryTarget = fleet[1];
                }
            }
        }

        for (int k = 1; k < 4; k++) {
            if (fleet[k] != null) {
                fleet[k].setFollowTarget((Unit) null);
            }
        }

        // currentSlot 2 places one actor per spawn point, tagged with its index. slotTypes start
        // at -1 and both health values at 1000.
        if (MenuScreen.currentSlot == 2) {
            int l = spawnPoints.count;
            slotTypes = new byte[l];
            spawnedActors = new Anim[l];
            slotHealth = new short[l][2];
            SceneNode sceneNode3 = spawnPoints.next;
            for (int i1 = 0; sceneNode3 != null; i1++) {
                SceneNode spawn = (SceneNode) sceneNode3.target;
                sceneNode3 = sceneNode3.next;
                spawnedActors[i1] = Anim.create(this, 1, spawn.posX, spawn.posY);
                ((Anim) spawnedActors[i1]).baseIndex = (byte) i1;
            }
            for (int j1 = 0; j1 < l; j1++) {
                slotTypes[j1] = -1;
                slotHealth[j1][0] = 1000;
                slotHealth[j1][1] = 1000;
            }
        } else if (MenuScreen.currentSlot == 1) {
            // currentSlot 1 places one actor from each side, plus type-2 actors at startPoint
            // (side 0) and exitPoint (side 1).
            SceneNode playerSpawn = pickSpawn(true);
            Anim.create(this, 0, playerSpawn.posX, playerSpawn.posY);
            SceneNode enemySpawn = pickSpawn(false);
            Anim.create(this, 0, enemySpawn.posX, enemySpawn.posY);
            SceneNode startPoint = this.startPoint;
            ladder = Anim.create(this, 2, startPoint.posX, startPoint.posY);
            ladder.side = 0;
            ladder.layer = 3;
            SceneNode exitPoint = this.exitPoint;
            doorActor = Anim.create(this, 2, exitPoint.posX, exitPoint.posY);
            doorActor.side = 1;
            doorActor.layer = 2;
        }
        updateCamera();
        loaded = true;
    }

    /**
     * In mode 1, spawns are only collected per side for pickSpawn, and flag also places an actor
     * there. In other modes only the 0/0 entry creates the player, and a later one replaces it.
     */
    public final void addSpawnPoint(byte byte0, byte byte1, SceneNode sceneNode,
                     boolean flag) {
        if (gameMode == 1) {
            if (byte0 == 0) {
                tileActors.addChild(sceneNode, null);
            } else {
                otherActors.addChild(sceneNode, null);
            }
            if (flag) {
                Anim.create(this, 0, sceneNode.posX, sceneNode.posY);
            }
        } else if (byte0 == 0 && byte1 == 0) {
            player = new Unit((byte) 0, sceneNode.posX >> 10,
                    sceneNode.posY >> 10, playerList,
                    (byte) MenuScreen.coinsEarned);
            player.kills = MenuScreen.playerCount2;
            updateCamera();
        }
    }

    /**
     * Each id indexes tileKeys (kind) and tileValues (value), walked from last to first. Kinds -1
     * and 0 drop nothing. x and y are world fixed point; the Anims receive pixels.
     */
    public final void dropItems(byte[] items, int x, int y, boolean scatter, SceneNode source) {
        if (items != null) {
            for (int i = items.length - 1; i >= 0; i--) {
                byte id = items[i];
                byte kind = tileKeys[id];
                byte value = tileValues[id];
                switch (kind) {
                    case -1:
                    case 0:
                        break;
                    case 12: {
                        // Kind 12 spawns four effects, starting 144 px (147456) left of
                        // viewLeft. Each is a further 90000/(k+1) left (90000, 45000, 30000,
                        // 22500) and a quarter screen height higher.
                        int step = (screenHeight2 << 10) / 4;
                        int px = viewLeft - 147456;
                        int py = (Anim.columnHeights[px / 24576] + 1) * 24576;
                        for (int k = 0; k < 4; k++) {
                            px -= 90000 / (k + 1);
                            py += step;
                            Anim.fireBullet(null, this, (byte) 7, px >> 10, py >> 10, 0);
                        }
                        shotCooldown = 4;
                        break;
                    }
                    case 14: {
                        Anim anim;
                        (anim = new Anim()).setPose((byte) 11, x >> 10, y >> 10, 44, 40, false);
                        anim.health = 300;
                        anim.maxHealth = 300;
                        anim.sprites = Sprite.frames[108];
                        anim.layer = 2;
                        anim.team = enemies;
                        anim.team.addChild(anim, null);
                        anim.solid = false;
                        anim.side = 1;
                        break;
                    }
                    default:
                        // scatter gives the drop random initial motion; otherwise it starts at
                        // rest.
                        if (scatter) {
                            new Anim(x >> 10, y >> 10, Anim.rand(4), 5 + Anim.randomInt(3), kind, value, id).source = source;
                            break;
                        }
                        new Anim(x >> 10, y >> 10, 0, 0, kind, value, id).source = source;
                        break;
                }
            }
        }
    }

    public static void attachSprite(SceneNode sceneNode, byte byte0,
                                               short s) {
        sceneNode.anim = new Anim(sceneNode, byte0, s);
    }

    /**
     * Spawns dropTables[byte0].subType units. With flag set they appear at sceneNode's position;
     * otherwise on the ground just outside the camera edge. Each unit adds one to sceneNode.delay.
     */
    public final void spawnGroup(SceneNode sceneNode, byte byte0,
                            boolean flag) {
        SceneNode sceneNode1 = dropTables[byte0];
        int i = sceneNode.posX;
        int j = sceneNode.posY;
        for (int k = 0; k < sceneNode1.subType; k++) {
            sceneNode.delay++;
            int i1 = i;
            int j1 = j;
            if (!flag) {
                // The bounds are equal only before updateCamera has run, since it always sets them
                // a view plus 40000 apart.
                if (viewLeft == viewRight) {
                    updateCamera();
                }
                int k1;
                // Low nibble 0 spawns left of the view, 2 picks a side at random, and any other
                // value spawns on the right.
                if ((k1 = sceneNode1.flags & 0xf) == 2) {
                    k1 = Anim.randomInt(2);
                }
                if (k1 < 0) {
                    k1 = -k1;
                }
                int l;
                int i2;
                if (k1 == 0) {
                    l = viewLeft;
                    i2 = -1;
                } else {
                    l = viewRight;
                    i2 = 1;
                }
                int j2;
                // The column just beyond the view edge is kept within 1 to mapCols-3, so
                // columnHeights stays in range.
                if ((j2 = l / 24576 + i2) <= 0) {
                    j2 = 1;
                }
                if (j2 >= mapCols - 2) {
                    j2 = mapCols - 3;
                }
                int k2 = Anim.columnHeights[j2] + 1;
                int i3;
                // x is the column's left edge plus up to 2 px of jitter. y is 15 px (15360) into
                // the row above the ground surface.
                i1 = (i3 = j2 * 24576)
                        + Anim.randomInt(2048);
                j1 = k2 * 24576
                        + 15360;
            }
            // This also applies to flag spawns: x stays at least one tile inside each world edge.
            if (i1 < 24576) {
                i1 = 24576;
            }
            if (i1 + 24576 >= Anim.worldWidth) {
                i1 = Anim.worldWidth - 24577;
            }
            Unit unit;
            // param 3 and up builds a unit from the table entry, 2 makes the guard, and lower
            // values make the cannon. A later spawn of the same kind replaces guard or cannon.
            if (sceneNode1.param >= 3) {
                unit = new Unit(sceneNode, sceneNode1,
                        sceneNode1.param, (byte) sceneNode1.count, i1, j1,
                        sceneNode1.toggled ? bullets : playerList);
            } else if (sceneNode1.param == 2) {
                unit = new Unit(i1 >> 10, j1 >> 10, (byte) 3,
                        !sceneNode1.toggled);
                guard = unit;
                guard.mode = 2;
            } else {
                unit = new Unit(i1 >> 10, j1 >> 10,
                        mapLevels[MenuScreen.coinsEarned], !sceneNode1.toggled);
                cannon = unit;
            }
            // toggled puts the unit on side 1, and in the bullets list when param is 3 or more;
            // otherwise it goes on side 0 and in playerList.
            unit.side = sceneNode1.toggled ? (byte) 1 : (byte) 0;
        }

    }

    public final void resetState() {
        boostActive = false;
        cameraFollowing = false;
        specialOwner = -1;
    }

    /**
     * Tears the level down and arms the scene switch that update() performs on its next call. flag
     * decides whether the score is recorded then.
     */
    public static void setWaitingFlag(boolean flag) {
        saveOnExit = flag;
        current = null;
        controller.currentScene.state = 1;
        // transitioning is set before the synchronous repaint, so paint() draws only the base
        // screen.
        transitioning = true;
        controller.repaint();
        controller.serviceRepaints();
        Anim.world = null;
        Anim.world = null;
        Menu.current = null;
        SceneNode.game = null;
        SceneNode.instance = null;
        // Two collection rounds run 400 ms apart; an interrupted sleep is ignored.
        System.gc();
        Runtime.getRuntime().gc();
        try {
            Thread.sleep(400L);
        } catch (Exception exception) {
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * state2 is 2 only while resetTransition runs; play then resumes at 1.
     */
    public final void restartRound() {
        state2 = 2;
        GameCanvas.keyState = 0;
        MenuScreen.lastBlinkTime = clockMillis;
        this.resetTransition(true);
        state2 = 1;
    }

    /**
     * Unit calls this once the dead player has lain down; update() relocates the player 1500 ms
     * later.
     */
    public final void onPlayerDeath() {
        waitingRespawn = true;
        respawnStartTime = clockMillis;
    }

    /**
     * State 3 plays the losing transition. When it ends, update() adds bonusStep to bonusTime and
     * leaves the level.
     */
    public final void loseGame() {
        if (gameMode != 1) {
            controller.bgmSound.play(PanelState.trackNames[1], "midi",
                    (byte) 1, true, (byte) 0);
        }
        state2 = 3;
        GameCanvas.keyState = 0;
        this.resetTransition(true);
    }

    /**
     * Opening saves state2 and pauses in state 0 with menu 32; closing restores the saved state.
     * Keys are cleared so the toggling press is not seen again.
     */
    public final void togglePauseMenu() {
        GameCanvas.keyState = 0;
        if (menuOpen) {
            state2 = savedState;
        } else {
            savedState = state2;
            state2 = 0;
            this.initMenu((byte) 32, false);
        }
        menuOpen = !menuOpen;
    }

    public final void toggleMenu() {
        GameCanvas.keyState = 0;
        if (menuOpen) {
            state2 = savedState;
        } else {
            savedState = state2;
            state2 = 0;
            this.initMenu((byte) 0, false);
        }
        menuOpen = !menuOpen;
    }

    /**
     * One frame of game logic. A pending scene switch, an exit prompt, an inactive state, the exit
     * overlay and an open menu each return early, before any timing or actor work.
     */
    public final void update() {
        if (transitioning) {
            GameCanvas.keyState = 0;
            // A restart in mode 1 returns to menu 2 and records the score. Otherwise it goes to
            // menu 1, with hpLevel advanced by one, or reset to difficulty once the game was
            // finished.
            if (restartRequested) {
                if (gameMode == 1) {
                    MenuScreen menuScreen = new MenuScreen((byte) 2,
                            (byte) 0);
                    controller.currentScene = menuScreen;
                    MenuScreen.recordScore(true);
                } else {
                    if (MenuScreen.gameFinished) {
                        MenuScreen.gameFinished = !MenuScreen.gameFinished;
                        MenuScreen.hpLevel = MenuScreen.difficulty;
                    } else {
                        MenuScreen.hpLevel++;
                    }
                    controller.currentScene = new MenuScreen((byte) 1,
                            (byte) 0);
                }
                restartRequested = false;
            } else {
                controller.currentScene = new MenuScreen((byte) 2,
                        (byte) 0);
                if (saveOnExit) {
                    Anim.detach(this);
                    MenuScreen.recordScore(gameMode == 1);
                }
            }
            transitioning = false;
            return;
        }
        MenuScreen.updateTimers();
        if (super.exitRequested2) {
            if (GameCanvas.keyState != 0) {
                GameCanvas.keyState = 0;
                super.exitRequested2 = false;
            }
            return;
        }
        if (super.state == 0) {
            return;
        }
        short word0;
        // i is a third of the frame time and is what gameTime gains while cameraFollowing is on:
        // frameDelay 60 adds 20.
        int i = (word0 = GameCanvas.frameDelay) / 3;
        clockMillis += word0;
        // flag is true only during live play (state 1, not waiting). It gates frameDelta and the
        // blast and shot updates.
        boolean flag = !waitingForInput && state2 == 1;
        if (super.exiting) {
            MenuScreen.currentScreen2.dispatchState();
            return;
        }
        if (menuOpen) {
            this.processInput();
            return;
        }
        if (!Menu.demoMode && !Menu.pauseActive
                && !MenuScreen.playScreen.active && gameMode == 0) {
            if (state2 == 1 && !waitingForInput) {
                idleTicks++;
            }
            // idleTicks counts play updates in mode 0 outside demo and pause, and nothing here
            // resets it. Past 1200 it switches to the play screen overlay.
            if (idleTicks > 1200) {
                MenuScreen.currentScreen2 = MenuScreen.playScreen;
                super.exiting = !super.exiting;
            }
        }
        // State 4 becomes 5 exactly once: the results menu opens, the level is detached, and
        // fightStartTime marks the start of the input delay. hpLevel -1 also requests a restart at
        // once.
        if (state2 == 4) {
            if (MenuScreen.closeDataStream) {
                MenuScreen.closeDataStream = false;
            }
            state2 = 5;
            this.initMenu((byte) 16, false);
            Anim.detach(this);
            fightStartTime = clockMillis;
            if (MenuScreen.hpLevel == -1) {
                restartRequested = true;
                setWaitingFlag(true);
            }
        }
        if (state2 == 5) {
            flag = true;
            // Results input is held off for 2000 ms and keys pressed meanwhile are dropped.
            // paint() shows the menu after the same delay.
            if (clockMillis - fightStartTime > 2000L) {
                this.processInput();
                return;
            }
            GameCanvas.keyState = 0;
        }
        // 0x80 toggles the pause menu except in states 2 and 3 and in demo mode. 0x40 toggles menu
        // 0 only in states 1 and 2.
        if (state2 != 3 && state2 != 2 && (GameCanvas.keyState & 0x80) != 0
                && !Menu.demoMode) {
            togglePauseMenu();
        }
        if ((state2 == 2 || state2 == 1)
                && (GameCanvas.keyState & 0x40) != 0) {
            toggleMenu();
        }
        if (!flag) {
            int j = GameCanvas.keyState;
            switch (state2) {
                case 2:
                    // online picks the transition direction. Once the forward transition has
                    // finished, a key press flips it. When the reverse transition finishes, play
                    // starts (state 2) or the level is left (state 3).
                    if (online && this.updateTransition(online)) {
                        if (j != 0) {
                            online = false;
                            GameCanvas.keyState = 0;
                        }
                    } else if (!online
                            && this.updateTransition(online)) {
                        state2 = 1;
                    }
                    break;
                case 3:
                    if (online && this.updateTransition(online)) {
                        if (j != 0) {
                            online = false;
                            GameCanvas.keyState = 0;
                        }
                    } else if (!online
                            && this.updateTransition(online)) {
                        GameCanvas.keyState = 0;
                        Anim.bonusTime += Anim.bonusStep;
                        setWaitingFlag(true);
                    }
                    break;

                default:
                    break;
            }
        }
        boolean flag1 = false;
        // flag1 fires at most once per 50 units of gameTime. Under cameraFollowing each firing
        // drains 5 energy, so a full 255 lasts 51 firings, and empty energy ends the mode through
        // resetState.
        if (gameTime - lastSecondTick > 50L) {
            flag1 = true;
            lastSecondTick = gameTime;
        }
        // Energy is capped at 255, the full scale of the HUD bar, and health at the same value.
        if (energy > 255) {
            energy = 255;
        }
        if (health > 255) {
            health = 255;
        }
        if (cameraFollowing) {
            gameTime += i;
            playTime += word0;
            elapsedTime2 += i;
            if (flag1) {
                energy -= 5;
                if (energy <= 0) {
                    energy = 0;
                    resetState();
                }
            }
            this.updateParticles(true);
        } else {
            gameTime += word0;
            playTime += word0;
            elapsedTime2 += word0;
        }
        // A mode 1 round ends when the timer hits 0 or the current slot's goal is met. Ties give
        // lastWinner 1.
        if (gameMode == 1 && state2 == 1) {
            boolean flag2 = false;
            if (levelTimer == 0L) {
                flag2 = true;
            }
            switch (MenuScreen.currentSlot) {
                case 0: {
                    lastWinner = scoreA > scoreB ? (byte) 0
                            : (byte) 1;
                    // A limit of -1 means this mode has no goal; otherwise either side reaching it
                    // ends the round.
                    int k = scoreLimits[MenuScreen.menuCursorY];
                    if (scoreA < k && scoreB < k || k == -1) {
                        break;
                    }
                    flag2 = true;
                    break;
                }

                case 1: {
                    lastWinner = killsA > killsB ? (byte) 0
                            : (byte) 1;
                    int l = timeLimits[MenuScreen.menuCursorY];
                    if (killsA < l && killsB < l || l == -1) {
                        break;
                    }
                    flag2 = true;
                    break;
                }

                case 2:
                    // lastWinner is 0 when timeLeftA is lower. The round ends once either timer
                    // reaches 0.
                    lastWinner = timeLeftA < timeLeftB ? (byte) 0
                            : (byte) 1;
                    if (timeLeftA != 0 && timeLeftB != 0) {
                        break;
                    }
                    flag2 = true;
                    break;

                default:
                    break;
            }
            if (flag2) {
                finishGame();
                GameCanvas.keyState = 0;
            }
        }
        if (bannerTimer != -1 && totalTime - bannerStart > 3000L) {
            bannerTimer = -1;
        }
        // frameDelta stays 0 outside live play and the lose state, which freezes the trigger
        // timers below.
        frameDelta = 0;
        if (flag || state2 == 3) {
            frameDelta = word0;
        }
        // Both queues are copied and emptied before any node runs, so nodes queued while running
        // wait for the next update.
        SceneNode[] added = pendingAdd.getChildren();
        pendingAdd.clearChildren();
        SceneNode[] removed = pendingRemove.getChildren();
        pendingRemove.clearChildren();
        if (added != null) {
            for (int i1 = added.length - 1; i1 >= 0; i1--) {
                added[i1].run();
            }

        }
        if (removed != null) {
            for (int j1 = removed.length - 1; j1 >= 0; j1--) {
                removed[j1].run();
            }

        }
        // A trigger whose time runs out drops one random onEnter item, scattered, at its own
        // position, and its delay is set to 1.
        for (SceneNode sceneNode2 = triggers.next; sceneNode2 != null; sceneNode2 = sceneNode2.next) {
            SceneNode enemy;
            if ((enemy = (SceneNode) sceneNode2.target).time > 0) {
                enemy.time -= frameDelta;
                if (enemy.time <= 0) {
                    SceneNode.scratch[0] = enemy.onEnter[Anim.rand(enemy.onEnter.length)];
                    dropItems(SceneNode.scratch,
                            enemy.posX, enemy.posY, true, enemy);
                    enemy.delay = 1;
                }
            }
        }

        if (player != null) {
            // 1500 ms after death the player is moved back onto ground to the left. Unit has
            // already taken the life before calling onPlayerDeath.
            if (waitingRespawn
                    && clockMillis - respawnStartTime > 1500L) {
                waitingRespawn = false;
                if (player.hasCompanion) {
                    player.companion.destroy();
                }
                player.respawn();
                int k1 = player.posX / 24576;
                boolean flag3 = false;
                SceneNode sceneNode9 = null;
                // Walks left from the player's column to the first column with ground, or to an
                // empty column inside a corridor span. Among matching corridors, the one starting
                // furthest right wins. rootRegion at index 0 is skipped.
                while (!flag3 && k1 > 0) {
                    k1--;
                    if (Anim.columnHeights[k1] == 0) {
                        for (int k5 = 1; k5 < corridors.length; k5++) {
                            if (k1 > corridors[k5].posX
                                    && k1 < corridors[k5].posX
                                    + corridors[k5].delay) {
                                if (sceneNode9 == null) {
                                    sceneNode9 = corridors[k5];
                                } else if (sceneNode9.posX < corridors[k5].posX) {
                                    sceneNode9 = corridors[k5];
                                }
                            }
                        }

                        if (sceneNode9 != null) {
                            flag3 = true;
                        }
                    } else {
                        flag3 = true;
                    }
                }
                // Reaching column 0 falls back to 2, so the player lands in column 1. The player
                // goes one column left of the found one: found column 8 gives x = 7 * 24576.
                if (k1 == 0) {
                    k1 = 2;
                }
                player.posX = (k1 - 1) * 24576;
                // y is one tile above that column's ground, or one tile above the corridor's row.
                if (sceneNode9 == null) {
                    player.posY = (Anim.columnHeights[k1 - 1] + 1) * 24576;
                } else {
                    player.posY = (sceneNode9.posY + 1) * 24576;
                }
                player.mode = 5;
                restartRound();
            }
            // The probe point is in world units. The scan below relies on visibleObjects being
            // sorted by left.
            int l1 = player.posX
                    + (player.width >> 1);
            int i2 = player.posY;
            for (SceneNode sceneNode3 = visibleObjects.next; sceneNode3 != null;) {
                SceneNode sceneNode6 = (SceneNode) sceneNode3.target;
                SceneNode sceneNode4 = sceneNode3.next;
                // Triggers left of the probe fire. Kind 1 fires only while the probe is inside its
                // rectangle and stays listed until then. Other kinds fire once passed. The scan
                // ends at the first non-kind-1 trigger still ahead.
                if (sceneNode6.left < l1) {
                    if ((sceneNode6.flags & 0xf) == 1) {
                        if (l1 <= sceneNode6.right && i2 >= sceneNode6.top
                                && i2 <= sceneNode6.bottom) {
                            visibleObjects.removeChild(sceneNode3);
                            sceneNode6.run();
                            // Fired kind-1 triggers with subType 0 and param -2, or with subType
                            // 2, are watched until the probe leaves their rectangle.
                            if (sceneNode6.subType == 0
                                    && sceneNode6.param == -2
                                    || sceneNode6.subType == 2) {
                                removedObjects.addChild(
                                        sceneNode6, null);
                            }
                        }
                    } else {
                        visibleObjects.removeChild(sceneNode3);
                        sceneNode6.run();
                    }
                    sceneNode3 = sceneNode4;
                    continue;
                }
                if ((sceneNode6.flags & 0xf) == 1) {
                    sceneNode3 = sceneNode4;
                    continue;
                }
                break;
            }

            for (SceneNode sceneNode5 = removedObjects.next; sceneNode5 != null;) {
                SceneNode sceneNode7 = (SceneNode) sceneNode5.target;
                SceneNode sceneNode8 = sceneNode5.next;
                // On leaving, the stopSound label fires once and is then cleared to -1.
                if (l1 < sceneNode7.left || l1 > sceneNode7.right
                        || i2 < sceneNode7.top
                        || i2 > sceneNode7.bottom) {
                    removedObjects.removeChild(sceneNode5);
                    if (sceneNode7.stopSound >= 0) {
                        this.addLabelById(sceneNode7.stopSound);
                    }
                    sceneNode7.stopSound = -1;
                }
                sceneNode5 = sceneNode8;
            }

        }
        if (state2 == 1) {
            // The intro waits until the player has spawned, then stops it in place and enters the
            // waiting phase.
            if (firstFrame2) {
                if (player != null && player.onGround) {
                    waitingForInput = true;
                    firstFrame2 = false;
                    introDone = true;
                    player.autoMove = false;
                    player.speedX = player.speedY = 0;
                    player.lastHitTime = 0L;
                    player.updateRegion();
                }
            } else {
                if (waitingForInput) {
                    this.updateTransition(true);
                    // The dialogue frame slides in 4 px per update until dialogFrameY is at least
                    // -35.
                    if (super.dialogFrameY < -35) {
                        super.dialogFrameY += 4;
                    }
                    if (fightMode) {
                        // At transitionStep 6, 0x2000 skips all pages and 0x20 turns one. After
                        // the last page the next chunk is loaded. When no text is left, the box
                        // closes, pendingAction fires, and the frame is pushed up by its full
                        // height.
                        if (super.transitionStep == 6) {
                            introDone = false;
                            boolean flag4 = false;
                            if ((GameCanvas.keyState & 0x2000) != 0) {
                                flag4 = true;
                                GameCanvas.keyState = 0;
                                textPages = 0;
                            }
                            if ((GameCanvas.keyState & 0x20) != 0) {
                                GameCanvas.keyState = 0;
                                pageIndex2++;
                                if (pageIndex2 == textPages) {
                                    flag4 = loadNextTextPage();
                                }
                            }
                            if (flag4) {
                                textPages = 0;
                                fightMode = false;
                                addLabelById(pendingAction);
                                pendingAction = -1;
                                super.dialogFrameY = -Sprite.frames[98][0].height;
                            }
                        } else if ((GameCanvas.keyState & 0x2000) != 0) {
                            GameCanvas.keyState = 0;
                        }
                    }
                }
                if (!waitingForInput || lockScroll) {
                    if (lockScroll) {
                        pauseCounter = 0;
                    }
                    if (fightMode) {
                        if (super.transitionStep != 6
                                && (GameCanvas.keyState & 0x2000) != 0) {
                            GameCanvas.keyState = 0;
                            pauseCounter = 0;
                        }
                        introDone = true;
                    }
                }
            }
            // A key hint clears once its key bit is held, and its actor label fires then.
            if (hasPendingKey && (GameCanvas.keyState & GameCanvas.keyBits[keyHint]) != 0) {
                this.addLabelById(pendingActorIndex);
                pendingActorIndex = -1;
                hasPendingKey = false;
            }
        }
        if (!waitingForInput && !firstFrame2 && state2 == 1) {
            totalTime += word0;
            // levelTimer -1 means untimed. Otherwise it counts down only during live play and
            // stops at 0.
            if (levelTimer != -1L) {
                levelTimer -= word0;
                if (levelTimer <= 0L) {
                    levelTimer = 0L;
                }
            }

        }
        // Toggles every 150 ms while targetIndex counts down, and ends hidden.
        if (targetIndex > 0 && gameTime - blinkStart > 150L) {
            blinkStart = gameTime;
            blinkOn = !blinkOn;
            if (--targetIndex == 0) {
                blinkOn = false;
            }
        }
        // States 3 and above skip actor updates, the camera and the music start.
        if (state2 > 2) {
            return;
        }
        updateSprites(playerList);
        updateSprites(bullets);
        updateSprites(enemies);
        updateSprites(walls);
        updateSprites(pickups);
        // Blasts and shots move only in live play or the lose state.
        if (flag || state2 == 3) {
            updateSprites(blasts);
            updateSprites(playerShots);
            updateSprites(enemyShots);
        }
        if (!cameraFollowing) {
            updateSprites(shields);
        }
        // Only lists whose nodes all hold Units may be passed here.
        markAllDone(playerList);
        markAllDone(bullets);
        // Effects live for one update: they are released and cleared after each pass.
        for (SceneNode sceneNode10 = effects.next; sceneNode10 != null; sceneNode10 = sceneNode10.next) {
            ((Anim) sceneNode10.target).release();
        }

        effects.clearChildren();
        updateCamera();
        if (firstEntry) {
            if (gameMode == 0) {
                // Level music is named t plus the 1-based level: levelIndex 0 plays t1.
                controller.bgmSound.play((new StringBuffer()).append("t")
                        .append(1 + levelIndex).toString(), "midi", (byte) -1, true,
                        (byte) 0);
            } else {
                controller.bgmSound.play(PanelState.trackNames[2], "midi",
                        (byte) -1, true, (byte) 0);
            }
            // Levels 2 and 1 start with 40 extra spawns, of kind 0 and kind 1 respectively.
            if (levelIndex == 2) {
                for (int j2 = 0; j2 < 40; j2++) {
                    Anim.spawn(this, 0);
                }

            } else if (levelIndex == 1) {
                for (int k2 = 0; k2 < 40; k2++) {
                    Anim.spawn(this, 1);
                }

            }
            firstEntry = false;
        }
    }


    /**
     * Converts milliseconds to m:ss, or h:mm:ss from one hour up. 65000 gives 1:05 and 3723000
     * gives 1:02:03. Minutes are not zero-padded without hours.
     */
    public static String formatTime(long l) {
        long l1;
        long l2;
        long l3 = (l2 = (l1 = l / 1000L) / 60L) / 60L;
        long l4 = l2 - l3 * 60L;
        long l5 = l1 - l2 * 60L;
        String s = "";
        if (l3 > 0L) {
            s = (new StringBuffer()).append(s).append("").append(l3)
                    .append(":").toString();
            if (l4 < 10L) {
                s = (new StringBuffer()).append(s).append("0")
                        .toString();
            }
        }
        String s1 = (new StringBuffer()).append(s).append("").append(l4).append(":")
                .toString();
        if (l5 < 10L) {
            s1 = (new StringBuffer()).append(s1).append("0").toString();
        }
        return (new StringBuffer()).append(s1).append(l5).toString();
    }

    /**
     * Every node's target must be an Anim.
     */
    private static void updateSprites(SceneNode sceneNode) {
        for (SceneNode sceneNode1 = sceneNode.next; sceneNode1 != null; sceneNode1 = sceneNode1.next) {
            ((Anim) sceneNode1.target).update();
        }
    }

    private static void markAllDone(SceneNode sceneNode) {
        SceneNode sceneNode1 = sceneNode.next;
        while (sceneNode1 != null) {
            Unit unit = (Unit) sceneNode1.target;
            sceneNode1 = sceneNode1.next;
            unit.active = true;
        }
    }

    /**
     * Takes the next chunk of pendingText and splits it into pages. A chunk runs up to the next $
     * after index 0. The char at index 1 sets textLineKind, which chooses the portrait, and the
     * text starts at index 2, so a chunk needs two leading chars. Returns true when no text is
     * left.
     */
    public final boolean loadNextTextPage() {
        if (pendingText == null || pendingText.length() == 0) {
            textPages = 0;
            pageIndex2 = 0;
            textLines = null;
            return true;
        }
        String s;
        int i = (s = pendingText).length();
        int j;
        if ((j = s.indexOf("$", 1)) != -1) {
            i = j;
        }
        char c;
        if ((c = s.charAt(1)) == '0') {
            textLineKind = enemyHp[MenuScreen.coinsEarned];
        } else if (c == '1') {
            textLineKind = 0;
        } else {
            textLineKind = enemyHp[mapLevels[MenuScreen.coinsEarned]];
        }
        String s1 = s.substring(2, i);
        pendingText = pendingText.substring(i,
                pendingText.length());
        textLines = SceneNode.wrapText(SceneNode.replaceOnce(
                SceneNode.replaceOnce(s1, "%U", MenuScreen.getPlayerName(false)), "%B",
                SceneNode.getText(238)), screenWidth2 - 90, MenuScreen.font);
        // A page holds 84 px of lines: font height 14 gives 6 lines, and 13 lines make 3 pages.
        linesPerPage = 84 / MenuScreen.font.getHeight();
        textPages = textLines.length / linesPerPage;
        if (textLines.length % linesPerPage != 0) {
            textPages++;
        }
        pageIndex2 = 0;
        return false;
    }


    public final void paint(Graphics graphics) {
        if (transitioning) {
            super.paint(graphics);
            return;
        }
        if (super.exitRequested2) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, MenuScreen.screenWidth,
                    MenuScreen.screenHeight);
            if (MenuScreen.blink) {
                graphics.setColor(16777215);
                graphics.drawString("", MenuScreen.screenWidth >> 1,
                        MenuScreen.screenHeight >> 1, 17);
            }
            return;
        }
        if (super.state != 0 && player != null) {
            graphics.setColor(Sprite.speed);
            graphics.fillRect(0, 0, screenWidth2, screenHeight2);
            Graphics g = graphics;
            DeviceInfo level = this;
            if (level.cameraFollowing) {
                g.setColor(-15524793);
                g.fillRect(0, 0, level.screenWidth2,
                        level.screenHeight2);
                ((MenuScreen) level).drawParticles(g);
            } else {
                g.setColor(Sprite.speed);
                int horizon = Sprite.frameCounter;
                g.fillRect(0, horizon, GameCanvas.screenWidth,
                        Sprite.baseY - horizon);

            }
            // First visible column and row. Rows count from the map bottom, so k starts at the
            // screen bottom and moves up 24 px per row.
            short j = (short) (-scrollX / 24);
            short i1 = (short) (-scrollY / 24);
            if (j < 0) {
                j = 0;
            }
            if (i1 < 0) {
                i1 = 0;
            }
            short l;
            if ((l = (short) (i1 + screenHeight2 / 24)) >= mapRows - 1) {
                l = (short) (mapRows - 2);
            }
            int onScreenX;
            // Sub-tile offset of the first column: scrollX -50 starts at column 2, drawn at x -2.
            if (scrollX < 0) {
                onScreenX = scrollX % 24;
            } else {
                onScreenX = scrollX;
            }
            int offsetY;
            if (scrollY < 0) {
                offsetY = scrollY % 24;
            } else {
                offsetY = scrollY;
            }
            int k = screenHeight2 - offsetY - 24;
            graphics.setColor(-256);
            if (!cameraFollowing && Sprite.mainSprite != null) {
                int onScreenY = screenHeight2
                        - Sprite.mainSprite.height;
                // The background strip scrolls at a third of the map speed and is tiled across the
                // width.
                for (int xO = scrollX / 3 % Sprite.mainSprite.width; xO < screenWidth2; xO += Sprite.mainSprite.width) {
                    Sprite.mainSprite.draw(graphics, xO, onScreenY);
                }

            }
            for (short j1 = i1; j1 <= l; j1++) {
                int i3 = onScreenX;
                short k3 = j;
                while (i3 < screenWidth2) {
                    byte byte1;
                    if ((byte1 = tileGrid[k3][j1]) != -1) {
                        spriteSet[byte1].drawWithOverlay(graphics, i3, k);
                    }
                    i3 += 24;
                    k3++;
                }

                k -= 24;
            }

            drawActorList(graphics, walls);
            drawActorList(graphics, blasts);
            drawActorList(graphics, bullets);
            drawActorList(graphics, playerList);
            drawActorList(graphics, enemies);
            drawActorList(graphics, playerShots);
            drawActorList(graphics, enemyShots);

            if (gameMode != 1) {
                graphics.setColor(-16777216);
                graphics.drawRect(30, screenHeight2 - 13 - 8, 40, 8);
                graphics.setColor(-1);
                graphics.fillRect(31, screenHeight2 - 13 - 8 + 1, 39, 7);
                // The bar is red below 100 energy. Its width maps 0 to 255 onto 0 to 39 px, so 128
                // gives 19.
                graphics.setColor(energy < 100 ? -43657 : -16776961);
                graphics.fillRect(31, screenHeight2 - 13 - 8 + 1,
                        energy * 39 / 255, 7);
                Sprite.frames[23][0]
                        .draw(graphics, 10, screenHeight2 - 20 - 8);
                if (!Menu.demoMode) {
                    MenuScreen.bgSprite.draw(graphics, MenuScreen.screenWidth - 42,
                            MenuScreen.screenHeight - 27);
                }
                if (bossMaxHealth > 0) {
                    int barX = Sprite.frames[23][0].width + 7 + 40 + 5;
                    int barY = screenHeight2 - 4 - 8;
                    int barW = screenWidth2
                            - 2
                            - Sprite.frames[83][0].width
                            - barX;
                    graphics.setColor(0, 0, 0);
                    graphics.drawRect(barX, barY, barW, 10);
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(barX + 1, barY + 1, barW - 1, 9);
                    barW--;
                    // The fill is barW * bossHealth / bossMaxHealth with 8 extra bits: barW 100,
                    // progress 1 and max 3 give 33.
                    int filled = (barW * bossHealth << 8) / bossMaxHealth >> 8;
                    graphics.setColor(204, 34, 153);
                    graphics.fillRect(barX + 1, barY + 1, filled, 9);
                }
            }
            if (fightMode && state2 != 2) {
                ((MenuScreen) this).drawSlideFrame(graphics, GameCanvas.screenHeight - 85);
                Sprite sprite;
                (sprite = Sprite.frames[98][0]).draw(graphics,
                        GameCanvas.screenWidth - sprite.width >> 1, super.dialogFrameY);
                if (introDone) {
                    if (super.transitionStep < 6
                            && state2 != 2) {
                    }
                } else {
                    int j1;
                    // textLineKind 0 switches at random between portraits 0 and 1.
                    if ((j1 = 1 + textLineKind) == 1) {
                        j1 = Anim.randomInt(5) == 1 ? 0 : 1;
                    }
                    Sprite.unloadGroup(j1);
                    Sprite sprite1;
                    (sprite1 = Sprite.frames[Sprite.slotSprites[j1]][0])
                            .draw(graphics,
                                    GameCanvas.screenWidth - sprite1.width >> 1, 58);
                    if (textPages > 0) {
                        graphics.setColor(-1);
                        graphics.setFont(MenuScreen.font);
                        int height = MenuScreen.font.getHeight();
                        int i2;
                        int j2;
                        // Shows the lines of the current page, clipped at the end of the text.
                        if ((j2 = (i2 = linesPerPage * pageIndex2)
                                + linesPerPage) > textLines.length) {
                            j2 = textLines.length;
                        }
                        int lineY = GameCanvas.screenHeight - 120;
                        for (; i2 < j2; i2++) {
                            // Anchor 20 is TOP|LEFT.
                            graphics.drawString(textLines[i2], 48, lineY - 1,
                                    20);
                            lineY += height;
                        }

                        (new StringBuffer())
                                .append(SceneNode
                                        .getText(242))
                                .append(SceneNode.getText(228))
                                .toString();
                        String s = (new StringBuffer())
                                .append(SceneNode.getText(238))
                                .append(SceneNode.getText(229))
                                .toString();
                        // The text is drawn in black one pixel off on each side, then in white on
                        // top, to give an outline. Anchor 17 is HCENTER|TOP.
                        graphics.setColor(0);
                        graphics.drawString(s, (MenuScreen.screenWidth >> 1) + 1, MenuScreen.screenHeight - 20, 17);
                        graphics.drawString(s, (MenuScreen.screenWidth >> 1) - 1, MenuScreen.screenHeight - 20, 17);
                        graphics.drawString(s, MenuScreen.screenWidth >> 1, MenuScreen.screenHeight - 20 + 1, 17);
                        graphics.drawString(s, MenuScreen.screenWidth >> 1, MenuScreen.screenHeight - 20 - 1, 17);
                        graphics.setColor(-1);
                        graphics.drawString(s, MenuScreen.screenWidth >> 1, MenuScreen.screenHeight - 20, 17);
                    }
                }
            }
            if (hasPendingKey) {
                ((MenuScreen) this).drawSlideFrame(graphics, GameCanvas.screenHeight - 85);
                int k3 = GameCanvas.screenHeight
                        - 120;
                graphics.setColor(-1);
                graphics.drawString(
                        (new StringBuffer())
                                .append("Xin nh\u1ea5n ph\u00edm \u201c ")
                                .append(keyHint)
                                .append(" \u201d .")
                                .toString(), 48, k3 - 1,
                        20);
            }
            if (blinkOn) {
                Sprite sprite2;
                (sprite2 = Sprite.headerSprite).draw(graphics,
                        screenWidth2 - sprite2.width - 5,
                        screenHeight2 - sprite2.height >> 1);
            }
            if (super.exiting) {
                MenuScreen.currentScreen2.paint(graphics);
                return;
            }
            if (needClear) {
                needClear = false;
                graphics.setColor(-1);
                graphics.fillRect(0, 0, screenWidth2, screenHeight2);
            }
            switch (state2) {
                case 0:
                case 5:
                    // The results screen appears after the same 2000 ms delay that update() uses.
                    if (state2 == 0
                            || clockMillis - fightStartTime > 2000L) {
                        ((MenuScreen) this).drawBackground(graphics);
                        this.paintOverlay(graphics);
                    }
                    break;

                case 2:
                    ((MenuScreen) this).drawSlideFrame(graphics,
                            GameCanvas.screenHeight >> 1);
                    if (super.transitionStep == 6) {
                        Sprite.frames[65][0].draw(graphics);
                    }
                    break;

                case 3:
                    ((MenuScreen) this).drawSlideFrame(graphics,
                            GameCanvas.screenHeight >> 1);
                    if (super.transitionStep == 6) {
                        Sprite.frames[40][0].draw(graphics);
                    }
                    break;

                default:
                    break;
            }
            if (state2 == 1) {
                Sprite sprite3;
                (sprite3 = MenuScreen.overlaySprite)
                        .draw(
                                graphics,
                                1,
                                MenuScreen.screenHeight
                                        - sprite3.height - 1);
                if (!Menu.demoMode) {
                    sprite3.draw(graphics,
                            MenuScreen.screenWidth
                                    - sprite3.width
                                    - 1,
                            MenuScreen.screenHeight
                                    - sprite3.height - 1);
                }
            }
        }
    }

    /**
     * Only mode 1 draws this HUD: two counter rows at the right edge, the current slot's counters,
     * the round timer and the result banner.
     */
    public final void paintHud(Graphics graphics) {
        if (gameMode == 1) {
            Sprite asprite[];
            int i = (this.screenWidth2 - 2)
                    - (asprite = Sprite.frames[70])[0].width;
            int k = asprite[0].height + 1;
            asprite[1].draw(graphics, i, 2);
            asprite[0].draw(graphics, i, k + 2);
            if (MenuScreen.currentSlot == 0) {
                Sprite.drawNumber(graphics,
                        (new StringBuffer()).append("").append(scoreA)
                                .toString(), i + 30, 4, 2);
                Sprite.drawNumber(graphics,
                        (new StringBuffer()).append("").append(scoreB)
                                .toString(), i + 30, k + 2 + 2, 2);
            } else if (MenuScreen.currentSlot == 1) {
                Sprite.drawNumber(graphics,
                        (new StringBuffer()).append("").append(killsA)
                                .toString(), i + 30, 4, 2);
                Sprite.drawNumber(graphics,
                        (new StringBuffer()).append("").append(killsB)
                                .toString(), i + 30, k + 2 + 2, 2);
            } else if (MenuScreen.currentSlot == 2) {
                // Slot 2 shows the time left in whole seconds.
                Sprite.drawNumber(graphics,
                        (new StringBuffer()).append("").append(timeLeftA / 1000)
                                .toString(), i + 22, 4, 4);
                Sprite.drawNumber(graphics,
                        (new StringBuffer()).append("").append(timeLeftB / 1000)
                                .toString(), i + 22, k + 2 + 2, 4);
                int l = k + 2 + k;
                Sprite asprite1[] = Sprite.frames[29];
                int i1 = this.screenWidth2;
                if (slotTypes != null) {
                    // Slot icons are laid out right to left: frame 2 for type 0, frame 1 for type
                    // 1, otherwise frame 0.
                    for (int j = slotTypes.length - 1; j >= 0; j--) {
                        i1 -= asprite1[0].width + 2;
                        byte byte1 = slotTypes[j];
                        int k1 = 0;
                        if (byte1 == 0) {
                            k1 = 2;
                        }
                        if (byte1 == 1) {
                            k1 = 1;
                        }
                        asprite1[k1].draw(graphics, i1, l);
                    }

                }
            }
            if (levelTimer != -1L) {
                String s = formatTime(levelTimer);
                Sprite sprite = Sprite.frames[27][0];
                // Centres the icon plus text, counting 5 px per character.
                int j2 = this.screenWidth2 - 5 * s.length()
                        - sprite.width >> 1;
                int l2 = (this.screenHeight2 - 9) + 1;
                sprite.draw(graphics, j2, l2);
                Sprite.drawNumber(graphics, s, j2 + 1
                        + sprite.width, l2, 0);
            }
            // bannerTimer 0 picks text 116 and the first colour; any other value picks text 117.
            // update() hides the banner after 3000 ms.
            if (bannerTimer != -1) {
                boolean flag;
                int k2 = (flag = bannerTimer == 0) ? -14251598
                        : -2875337;
                int i3 = MenuScreen.font.getHeight();
                int l3 = (screenHeight2 >> 1) - i3 * 2 >> 1;
                String s1 = SceneNode
                        .getText(flag ? 116 : 117);
                String s2 = SceneNode
                        .getText(118);
                int j3 = MenuScreen.screenWidth >> 1;
                graphics.setColor(0);
                int i4 = l3 - 1;
                graphics.drawString(s1, j3 + 1, i4 + 1, 17);
                graphics.drawString(s2, j3 + 1, i3 + i4 + 1, 17);
                graphics.setColor(k2);
                graphics.drawString(s1, j3, i4, 17);
                graphics.setColor(-1);
                graphics.drawString(s2, j3, i4 + i3, 17);
            }
        }
    }

    /**
     * Every node's target must be an Anim. scrollY is negated for paintAt.
     */
    private void drawActorList(Graphics graphics, SceneNode sceneNode) {
        for (SceneNode sceneNode1 = sceneNode.next; sceneNode1 != null; sceneNode1 = sceneNode1.next) {
            ((Anim) sceneNode1.target).paintAt(graphics, scrollX,
                    -scrollY);
        }
    }

    /**
     * Reads the level stream in a fixed order: header, run-length tiles, spawn entries, drop
     * kinds, drop tables, label nodes, story texts, then an optional link matrix. It then closes
     * the stream and derives ground heights and walkable segments. The read order must match the
     * file exactly.
     */
    private void readLevel(DataInputStream dataInputStream) throws IOException {
        solidForLevel = solidTiles[levelIndex];
        tileIsSolid = walkableTiles[levelIndex];
        solidMask = mapData[levelIndex];
        breakableForLevel = breakableTiles[levelIndex];
        // The top bit of the stored column count is masked off.
        mapCols = dataInputStream.readShort() & 0x7fff;
        mapRows = dataInputStream.readShort();
        mapWidthPx = mapCols * 24;
        mapHeightPx = mapRows * 24;
        tileGrid = null;
        tileGrid = new byte[mapCols][mapRows];
        // File rows run top to bottom, but tileGrid row 0 is the bottom of the map, hence mapRows
        // - 1 - i.
        for (int i = 0; i < mapRows; i++) {
            for (int j = 0; j < mapCols; j++) {
                byte byte0;
                // A run byte has the top bit set: its low 7 bits give the length and the next byte
                // is the tile. For example 0x83 fills columns j to j+2 and leaves j on the last of
                // them, so the column loop carries on after the run.
                if (((byte0 = dataInputStream.readByte()) & 0x80) != 0) {
                    byte byte1 = dataInputStream.readByte();
                    byte byte3 = (byte) ((byte0 & 0x7f) - 1);
                    for (j += byte3; byte3 >= 0; byte3--) {
                        tileGrid[j - byte3][mapRows
                                - 1 - i] = byte1;
                    }

                } else {
                    // A literal byte has its bit 6 copied into bit 7, which sign-extends 7 bits.
                    // So 0x7f becomes -1 (empty) and 0x40 becomes -64.
                    tileGrid[j][mapRows - 1 - i] = (byte) (byte0 | (byte0 & 0x40) << 1);
                }
            }

        }
        MenuScreen.gridWidth++;

        // outrow gives each tile flagged in solidForLevel a sprite index counted down from the
        // last one. The highest such tile gets length-1, the next gets length-2, and unflagged
        // tiles keep 0.
        byte outrow[] = new byte[spriteSet.length];
        int k;
        for (int i2 = k = spriteSet.length - 1; i2 >= 0; i2--) {
            if (solidForLevel[i2]) {
                outrow[i2] = (byte) k;
                k--;
            }
        }

        for (int l = 0; l < mapCols; l++) {
            for (int k2 = mapRows - 1; k2 >= 0; k2--) {
                if (tileGrid[l][k2] == 255) {
                    tileGrid[l][k2] = -1;
                }
                byte byte4;
                // A walkable tile lying under a levelTileKey tile is swapped for its remapped
                // sprite; a tile in the top row has nothing above it. Tiles whose outrow entry is
                // 0 keep their sprite.
                if ((byte4 = tileGrid[l][k2]) != -1 && tileIsSolid[byte4] && k2 < mapRows - 1
                        && tileGrid[l][k2 + 1] == levelTileKey[levelIndex]
                        && outrow[byte4] > 0) {
                    tileGrid[l][k2] = outrow[byte4];
                }
            }

        }

        MenuScreen.gridWidth++;
        byte byte5;
        // Counts are single signed bytes, so each list holds at most 127 entries.
        spawnEntries = new SceneNode[byte5 = dataInputStream
                .readByte()];
        for (int j1 = 0; j1 < byte5; j1++) {
            spawnEntries[j1] = new SceneNode(
                    dataInputStream, (byte) 0);
        }

        MenuScreen.gridWidth++;
        byte byte7;
        // A count of 0 leaves tileKeys and tileValues as they were, and dropItems indexes them.
        if ((byte7 = dataInputStream.readByte()) > 0) {
            tileValues = new byte[byte7];
            tileKeys = new byte[byte7];
            for (int l1 = 0; l1 < byte7; l1++) {
                tileKeys[l1] = dataInputStream.readByte();
                tileValues[l1] = dataInputStream.readByte();
            }

        }
        MenuScreen.gridWidth++;
        byte byte8;
        if ((byte8 = dataInputStream.readByte()) > 0) {
            dropTables = new SceneNode[byte8];
            for (int i2 = 0; i2 < byte8; i2++) {
                dropTables[i2] = new SceneNode(
                        dataInputStream, (byte) 1);
            }

        }

        MenuScreen.gridWidth++;
        byte byte9;
        tileCodesNodes = new SceneNode[byte9 = dataInputStream
                .readByte()];
        for (int j2 = 0; j2 < byte9; j2++) {
            tileCodesNodes[j2] = new SceneNode(
                    dataInputStream, (byte) 2);
        }

        MenuScreen.gridWidth++;
        byte byte10 = dataInputStream.readByte();
        System.out.println((new StringBuffer()).append("amountOfStory======")
                .append(byte10).toString());
        storyTexts = new String[byte10];
        for (int k3 = 0; k3 < byte10; k3++) {
            storyTexts[k3] = dataInputStream.readUTF();
        }

        // The optional link matrix is a flag byte, then the size, then one byte for every ordered
        // pair except the diagonal, plus a second byte when the first is nonzero.
        if (dataInputStream.readByte() != 0) {
            mapDataRows = dataInputStream.readByte();
            linkMatrix = new byte[mapDataRows][mapDataRows][2];
            for (int l2 = 0; l2 < mapDataRows; l2++) {
                for (int l3 = 0; l3 < mapDataRows; l3++) {
                    if (l2 == l3) {
                        continue;
                    }
                    byte byte11 = linkMatrix[l2][l3][0] = dataInputStream
                            .readByte();
                    if (byte11 != 0) {
                        linkMatrix[l2][l3][1] = dataInputStream.readByte();
                    }
                }

            }

        }
        MenuScreen.gridWidth++;
        // The caller's stream is closed here and must not be read afterwards.
        dataInputStream.close();

        SceneNode rows[] = new SceneNode[mapRows];
        for (int i3 = 0; i3 < mapRows; i3++) {
            rows[i3] = new SceneNode();
        }

        // true while the tile one row up in this column is still walkable
        boolean coveredColumn[] = new boolean[mapCols];
        for (int j3 = 0; j3 < mapCols; j3++) {
            coveredColumn[j3] = true;
        }

        // This node gathers every segment in creation order. rootRegion, which spans all columns,
        // is added first, so corridors[0] is always rootRegion.
        SceneNode sceneNode = new SceneNode();
        rootRegion = new SceneNode(0, 0, mapCols);
        sceneNode.addChild(rootRegion, null);

        Anim.columnHeights = new byte[mapCols];
        // Rows are scanned bottom-up and columns left to right. Once a column's tile has open
        // space above it, later walkable tiles in that column start a segment that extends right
        // over adjacent walkable tiles. columnHeights takes the row of an exposed walkable tile
        // resting on a non-empty tile.
        for (int l = 0; l < mapRows - 1; l++) {
            for (int j5 = 0; j5 < mapCols; j5++) {
                byte byte13;
                if ((byte13 = tileGrid[j5][l]) == -1
                        || !tileIsSolid[byte13]) {
                    continue;
                }
                if (!coveredColumn[j5]) {
                    int k5 = j5;
                    j5++;
                    byte byte14;
                    for (; j5 < mapCols
                            && (byte14 = tileGrid[j5][l]) != -1 && tileIsSolid[byte14]; j5++) {
                    }
                    SceneNode sceneNode1 = new SceneNode(k5, l, j5
                            - k5);
                    sceneNode.addChild(sceneNode1, null);
                    rows[l].addChild(sceneNode1, null);
                    // Step back one so the loop's increment lands on the tile that ended the run.
                    j5--;
                    continue;
                }
                byte byte15 = tileGrid[j5][l + 1];
                coveredColumn[j5] = byte15 != -1 && tileIsSolid[byte15];
                if (coveredColumn[j5]) {
                    continue;
                }
                if (l - 1 >= 0 && tileGrid[j5][l - 1] != -1) {
                    Anim.columnHeights[j5] = (byte) l;
                    continue;
                }
                if (Anim.columnHeights[j5] != 0 || l - 1 < 0) {
                    continue;
                }
                int l5 = j5;
                j5++;
                byte byte17;
                for (; j5 < mapCols
                        && (byte17 = tileGrid[j5][l]) != -1 && tileIsSolid[byte17]; j5++) {
                }
                SceneNode sceneNode2 = new SceneNode(l5, l, j5
                        - l5);
                sceneNode.addChild(sceneNode2, null);
                rows[l].addChild(sceneNode2, null);
                j5--;
            }

        }

        // Each row gets its segments as an array in ascending column order, which regionAt depends
        // on.
        rowSegments = new SceneNode[mapRows][];
        for (int k4 = 0; k4 < mapRows; k4++) {
            rowSegments[k4] = rows[k4].getChildren();
            rows[k4].clearChildren();
            rows[k4] = null;
        }

        corridors = sceneNode.getChildren();
        int j4 = corridors.length;
        sceneNode.clearChildren();
        for (int j6 = 0; j6 < j4; j6++) {
            corridors[j6].count = j6;
        }

        // For each column, hillLeft and hillRight bound the ground reachable without a drop of
        // more than one row or an empty surface tile. The break column itself is left out. For
        // example, heights 3,3,1,1 with solid surfaces give hillLeft 0,1,3,3.
        hillLeft = new short[mapCols];
        hillRight = new short[mapCols];
        int k6 = 0;
        byte k7 = Anim.columnHeights[0];
        for (int l7 = 1; l7 < mapCols; l7++) {
            byte height;
            if ((height = Anim.columnHeights[l7]) < k7 - 1
                    || tileGrid[l7][height] == -1) {
                k6 = l7;
            }
            k7 = height;
            hillLeft[l7] = (short) (k6 + 1);
        }

        k6 = mapCols - 1;
        k7 = Anim.columnHeights[k6];
        hillRight[k6] = (short) k6;
        for (int i8 = mapCols - 2; i8 >= 0; i8--) {
            byte height;
            if ((height = Anim.columnHeights[i8]) < k7 - 1
                    || tileGrid[i8][height] == -1) {
                k6 = i8;
            }
            k7 = height;
            hillRight[i8] = (short) (k6 - 1);
        }

    }

    /**
     * Returns the segment in the row at (x, y), in world fixed point, that covers the column, or
     * rootRegion if none does. Division truncates, so x 50000 is column 2. The loop stops as soon
     * as a segment starts past the column, relying on ascending order.
     */
    public final SceneNode regionAt(int x, int y) {
        int col = x / 24576;
        int row;
        if ((row = y / 24576) >= 0 && row < mapRows && col >= 0 && col < mapCols) {
            SceneNode segments[];
            if ((segments = rowSegments[row]) != null) {
                for (SceneNode segment : segments) {
                    if (segment.posX > col) {
                        return rootRegion;
                    }
                    if (col < segment.posX + segment.delay) {
                        return segment;
                    }
                }
            }
            return rootRegion;
        }
        return rootRegion;
    }

    static {
        Static.regClass(8);
        cinitclone();
    }

    /**
     * A death on side 0 counts for scoreA and any other side for scoreB. The player's own death
     * raises bonusStep by 500. In slot 2 the dead actor's side also loses 100000 ms.
     */
    public final void onActorKilled(final Anim pawn) {
        if (pawn.side == 0) {
            scoreA++;
            if (pawn == player) {
                Anim.bonusStep += 500L;
            }
        } else {
            scoreB++;
        }
        if (MenuScreen.currentSlot == 2) {
            reduceTimer(pawn.side, 100000);
        }
    }

    public final void reduceTimer(final byte byte0, final int i) {
        // timeLeftA -1 disables both timers. Otherwise both are clamped at 0.
        if (timeLeftA == -1) {
            return;
        }
        if (byte0 == 0) {
            timeLeftA -= i;
        } else if (byte0 == 1) {
            timeLeftB -= i;
        }
        if (timeLeftA < 0) {
            timeLeftA = 0;
        }
        if (timeLeftB < 0) {
            timeLeftB = 0;
        }
    }

    /**
     * Moves the camera target toward the player or a locked focus, clamps it to the scroll bounds,
     * and derives the pixel scroll and the spawn window.
     */
    private void updateCamera() {
        if (!cameraLocked && !followingTarget) {
            if (player != null) {
                targetX = player.posX
                        + player.width / 2;
                targetY = player.posY
                        + player.height / 2;
            }
        } else if (cameraLocked) {
            // While locked, the target approaches the focus by followSpeed per axis per call
            // without overshooting; keepDistance false jumps straight there. On arrival the lock
            // ends and cameraTarget's label fires.
            int l;
            int i;
            if (targetActor != null) {
                l = targetActor.posX;
                i = targetActor.posY;
            } else {
                l = focusTarget.posX
                        + focusTarget.width / 2;
                i = focusTarget.posY
                        + focusTarget.height / 2;
            }
            if (l < targetX) {
                targetX -= followSpeed;
                if (targetX < l) {
                    targetX = l;
                }
            } else {
                targetX += followSpeed;
                if (targetX > l) {
                    targetX = l;
                }
            }
            if (i < targetY) {
                targetY -= followSpeed;
                if (targetY < i) {
                    targetY = i;
                }
            } else {
                targetY += followSpeed;
                if (targetY > i) {
                    targetY = i;
                }
            }
            if (!keepDistance) {
                targetX = l;
                targetY = i;
            }
            if (targetX == l && targetY == i) {
                cameraLocked = false;
                if (cameraTarget >= 0) {
                    addLabelById(cameraTarget);
                }
                cameraTarget = 0;
                if (focusTarget == player) {
                    followingTarget = false;
                }
            }
        }
        int i1 = targetX;
        int i2 = targetY;
        // Keeps half a view between the centre and each scroll bound.
        int i3 = halfViewW << 10;
        if (i1 < Anim.minScrollX + i3) {
            i1 = Anim.minScrollX + i3;
        }
        if (i1 > Anim.maxScrollX - i3) {
            i1 = Anim.maxScrollX - i3;
        }
        lockedX = i1;
        cameraY = i2;
        // The spawn window is the view plus 20000 world units (about 19.5 px) on each side.
        viewLeft = i1 - i3 - 20000;
        viewRight = i1 + i3 + 20000;
        // Adding 512 before the shift rounds to the nearest pixel.
        int i4 = i1 + 512 >> 10;
        int i5 = i2 + 512 >> 10;
        // scrollX is clamped to the range screenWidth2 - mapWidthPx to 0. scrollY is held at or
        // below 0, and at exactly 0 while cameraBlocked.
        scrollX = (short) (halfViewW - i4);
        if (scrollX > 0) {
            scrollX = 0;
        } else if (scrollX < screenWidth2 - mapWidthPx) {
            scrollX = (short) (screenWidth2 - mapWidthPx);
        }
        scrollY = (short) (halfViewH - i5);
        if (scrollY > 0 || cameraBlocked) {
            scrollY = 0;
        }
    }

    /**
     * speed is in pixels per update: 2 becomes 2048 world units.
     */
    public final void setFollowTarget(final SceneNode target, final Anim follow, final byte cameraTarget, final boolean keepDistance, byte speed) {
        followingTarget = true;
        cameraLocked = true;
        focusTarget = follow;
        targetActor = target;
        this.cameraTarget = cameraTarget;
        this.keepDistance = keepDistance;
        followSpeed = speed << 10;
    }

    /**
     * The first value is the lower scroll bound and the second the upper, both in world units.
     */
    public final void setCameraBounds(final int x, final int y) {
        Anim.minScrollX = x;
        Anim.maxScrollX = y;
    }

    /**
     * Restores the full-map scroll range and pins the target to the last clamped centre.
     */
    public final void lockCameraPos() {
        Anim.minScrollX = 0;
        Anim.maxScrollX = mapWidthPx << 10;
        targetX = lockedX;
        targetY = cameraY;
    }

    /**
     * Steps one of two ropes of ten points, stored as x, y pairs, that run from the train to a
     * boat at point 9. Point 0 is re-anchored to the train on every call.
     */
    public final void updateGun(int index) {
        if (trailBreaking) {
            // While breaking, a particle pair marks the next point (0 to 8) every 70 ms, on index
            // 0 calls only. At step 9 both boats are hidden.
            if (index == 0 && trainWatch.now - lastSpawnTime > 70L) {
                lastSpawnTime = trainWatch.now;
                trailStep++;
                if (trailStep < 9) {
                    Anim.spawnParticle(this, (byte) 0, trailPoints[0][trailStep << 1], trailPoints[0][(trailStep << 1) + 1], 0, 0, 0, 0, 255, true);
                    Anim.spawnParticle(this, (byte) 0, trailPoints[1][trailStep << 1], trailPoints[1][(trailStep << 1) + 1], 0, 0, 0, 0, 255, true);
                    return;
                }
                if (trailStep == 9) {
                    rightBoat.destroy();
                    leftBoat.destroy();
                }
            }
            return;
        }
        trailPoints[0][0] = trainWatch.posX + 34816;
        trailPoints[0][1] = trainWatch.posY + trainWatch.height - 6144;
        trailPoints[1][0] = trainWatch.posX + 11264;
        trailPoints[1][1] = trainWatch.posY + trainWatch.height - 1024;
        // With focusSet the boats drive the rope ends; otherwise the rope ends drive the boats.
        if (focusSet) {
            trailPoints[1][18] = rightBoat.posX + rightBoat.halfWidth;
            trailPoints[1][19] = rightBoat.posY + (rightBoat.height >> 1);
            trailPoints[0][18] = leftBoat.posX + leftBoat.halfWidth;
            trailPoints[0][19] = leftBoat.posY + (leftBoat.height >> 1);
        } else {
            rightBoat.posX = trailPoints[1][18] - rightBoat.halfWidth;
            rightBoat.posY = trailPoints[1][19] - (rightBoat.height >> 1);
            leftBoat.posX = trailPoints[0][18] - leftBoat.halfWidth;
            leftBoat.posY = trailPoints[0][19] - (leftBoat.height >> 1);
        }
        int[] points = trailPoints[index];
        int[] velocities = trailVelocities[index];
        int i2 = 2;
        // pull each inner point towards its two neighbours, damp and clamp its speed
        for (int i3 = 1; i3 < 9; i3++) {
            int i4 = points[i3 - 1 << 1] - points[i2];
            int i5 = points[(i3 - 1 << 1) + 1] - points[i2 + 1];
            int i6 = points[i3 + 1 << 1] - points[i3 << 1];
            int i7 = points[(i3 + 1 << 1) + 1] - points[i2 + 1];
            int scale1 = Anim.inverseLength(i4, i5);
            int scale2 = Anim.inverseLength(i6, i7);
            int i8 = i4 * scale1 >> 18;
            int i9 = i5 * scale1 >> 18;
            int i10 = i6 * scale2 >> 18;
            int i11 = i7 * scale2 >> 18;
            // A spring factor of 51 acts on the sum of both scaled neighbour directions.
            velocities[i2] += 51 * (i8 + i10);
            velocities[i2 + 1] += 51 * (i9 + i11);
            // Damping by 962/1024 keeps about 94% of the speed per step. Speed is then clamped to
            // ±1200, about 1.2 px.
            velocities[i2] = velocities[i2] * 962 >> 10;
            velocities[i2 + 1] = velocities[i2 + 1] * 962 >> 10;
            if (velocities[i2] > 1200) {
                velocities[i2] = 1200;
            }
            if (velocities[i2] < -1200) {
                velocities[i2] = -1200;
            }
            if (velocities[i2 + 1] > 1200) {
                velocities[i2 + 1] = 1200;
            }
            if (velocities[i2 + 1] < -1200) {
                velocities[i2 + 1] = -1200;
            }
            points[i2] += velocities[i2];
            points[i2 + 1] += velocities[i2 + 1];
            i2 += 2;
        }
    }

    /**
     * Lays both ropes out straight to the left of their train anchors, one step of (screenWidth2
     * << 8) / 10 apart; width 240 gives 6144, which is 6 px. The boats start at each rope's last
     * point.
     */
    public final void initTrail() {
        Anim.rand(15000);
        Anim.rand(15000);
        trailPoints = new int[2][20];
        trailVelocities = new int[2][20];
        int i1 = trainWatch.posX + 34816;
        int i2 = trainWatch.posY + trainWatch.height - 6144;
        int i3 = (screenWidth2 << 8) / 10;
        for (int i4 = 0; i4 < 10; i4++) {
            trailPoints[0][i4 << 1] = i1;
            trailPoints[0][(i4 << 1) + 1] = i2;
            i1 -= i3;
        }
        int i4 = trainWatch.posX + 11264;
        int i5 = trainWatch.posY + trainWatch.height - 1024;
        for (int i6 = 0; i6 < 10; i6++) {
            trailPoints[1][i6 << 1] = i4;
            trailPoints[1][(i6 << 1) + 1] = i5;
            i4 -= i3;
        }
        leftBoat = new Unit(null, null, (byte) 14, (byte) 0, trailPoints[0][18], trailPoints[0][19], pickups);
        rightBoat = new Unit(null, null, (byte) 14, (byte) 0, trailPoints[1][18], trailPoints[1][19], pickups);
        leftBoat.side = 1;
        rightBoat.side = 1;
    }

    /**
     * Pins scrollY to 0 and hands control of the rope ends to the boats.
     */
    public final void lockCamera() {
        cameraBlocked = true;
        focusSet = true;
    }

    /**
     * Four per-level slots, which readLevel indexes by levelIndex.
     */
    public static void cinitclone() {
        nextScene = -1;
        mapData = new byte[4][];
        solidTiles = new boolean[4][];
        walkableTiles = new boolean[4][];
        breakableTiles = new boolean[4][];
    }

    /**
     * Drops all static level data so it can be collected.
     */
    public static void clears() {
        restartRequested = false;
        transitioning = false;
        saveOnExit = false;
        nextScene = 0;
        gameMode = 0;
        levelIndex = 0;
        lastWinner = 0;
        totalTime = 0L;
        levelTimeLimits = null;
        levelTileKey = null;
        spriteIds = null;
        tileCodes = null;
        tileFlags = null;
        enemyTypes = null;
        enemyHp = null;
        mapLevels = null;
        scoreLimits = null;
        timeLimits = null;
        unlockedLevels = null;
        completedLevels = null;
        hasBeenPlayed = null;
        enemyAlive = null;
        itemTaken = null;
        doorOpen = null;
        trapArmed = null;
        switchOn = null;
        visibleFlags = null;
        bossDefeated = null;
        checkpointReached = null;
        secretFound = null;
        levelSeconds = null;
        mapData = null;
        solidTiles = null;
        walkableTiles = null;
        breakableTiles = null;
        current = null;
        mainSprite = null;
    }

    public static boolean restartRequested;
    private static boolean transitioning;
    private static boolean saveOnExit;
    public String[] storyTexts;
    public boolean hasPendingKey;
    public int pendingActorIndex;
    public int keyHint;
    public int selectedIndex = -1;
    public int selectedTarget = -1;
    public boolean waitingRespawn;
    public long respawnStartTime;
    public boolean bossActive;
    public int bossType;
    private int idleTicks = 0;
    public static int nextScene;
    public static byte gameMode;
    public static byte levelIndex;
    public static byte lastWinner;
    public static long totalTime;
    public static long[] levelTimeLimits;
    public static byte[] levelTileKey;
    public static byte[] spriteIds;
    public static byte[] tileCodes;
    public static byte[] tileFlags;
    public static byte[] enemyTypes;
    public static byte[] enemyHp;
    public static byte[] mapLevels;
    public static int[] scoreLimits;
    public static int[] timeLimits;
    public static boolean[] unlockedLevels;
    public static boolean[] completedLevels;
    public static boolean[] hasBeenPlayed;
    public static boolean[] enemyAlive;
    public static boolean[] itemTaken;
    public static boolean[] doorOpen;
    public static boolean[] trapArmed;
    public static boolean[] switchOn;
    public static boolean[] visibleFlags;
    public static boolean[] bossDefeated;
    public static boolean[] checkpointReached;
    public static boolean[] secretFound;
    public static int[] levelSeconds;
    public static byte[][] mapData;
    public static boolean[][] solidTiles;
    public static boolean[][] walkableTiles;
    public static boolean[][] breakableTiles;
    public static DeviceInfo current;
    public boolean bossAttacking;
    public boolean waitingForInput;
    public boolean firstFrame2 = true;
    private boolean blinkOn;
    public boolean cameraFollowing;
    private boolean boostActive;
    public boolean loaded;
    public boolean needClear;
    private boolean menuOpen;
    public boolean lockScroll;
    public boolean fightMode;
    public boolean introDone = true;
    private boolean cameraLocked;
    private boolean followingTarget;
    private boolean keepDistance;
    public boolean trailBreaking;
    private boolean focusSet;
    private boolean firstEntry = true;
    private boolean cameraBlocked;
    /**
     * Round state: 0 menu open, 1 play, 2 round start, 3 lost, 4 finished, 5 results.
     */
    public byte state2 = 2;
    /**
     * -1 hides the banner.
     */
    public byte bannerTimer = -1;
    private byte textLineKind;
    public byte pendingAction;
    public byte specialOwner = -1;
    public byte shotCooldown;
    private byte savedState;
    public byte savedWeapon;
    private byte cameraTarget = -1;
    private byte mapDataRows;
    public short energy;
    public short health;
    public short bossAngle;
    public int screenWidth2;
    public int screenHeight2;
    private int halfViewW;
    private int halfViewH;
    public int mapCols;
    public int mapRows;
    public int mapWidthPx;
    public int mapHeightPx;
    public int viewLeft;
    public int viewRight;
    private int scrollX;
    private int scrollY;
    private int targetX;
    private int targetY;
    private int lockedX;
    public int cameraY;
    private int followSpeed = 1024;
    private int timeLeftA;
    private int timeLeftB;
    public int scoreA;
    public int scoreB;
    public int spawnedCount;
    public int savedAmmo;
    public int targetIndex;
    public int killsA;
    public int killsB;
    private int frameDelta;
    private int pauseCounter;
    private int textPages;
    private int linesPerPage;
    private int pageIndex2;
    public int bossMaxHealth;
    public int bossHealth;
    private int trailStep = -1;
    public long gameTime;
    public long playTime;
    public long elapsedTime2;
    private long blinkStart;
    /**
     * -1 means the level is untimed.
     */
    private long levelTimer = -1L;
    public long bannerStart;
    private long lastSpawnTime;
    private long clockMillis;
    private long lastSecondTick;
    private long fightStartTime;
    public String pendingText;
    public SceneNode enemies = new SceneNode();
    public SceneNode effects = new SceneNode();
    public SceneNode playerShots = new SceneNode();
    public SceneNode enemyShots = new SceneNode();
    public SceneNode walls = new SceneNode();
    private SceneNode pickups = new SceneNode();
    public SceneNode blasts = new SceneNode();
    public SceneNode shields = new SceneNode();
    public SceneNode playerList = new SceneNode();
    public SceneNode bullets = new SceneNode();
    private SceneNode visibleObjects = new SceneNode();
    private SceneNode removedObjects = new SceneNode();
    private SceneNode pendingAdd = new SceneNode();
    private SceneNode pendingRemove = new SceneNode();
    public SceneNode particles = new SceneNode();
    private SceneNode tileActors = new SceneNode();
    private SceneNode otherActors = new SceneNode();
    public SceneNode triggers = new SceneNode();
    public SceneNode spawnPoints = new SceneNode();
    public SceneNode startPoint;
    public SceneNode exitPoint;
    private SceneNode rootRegion;
    private SceneNode targetActor;
    private Anim focusTarget;
    public Anim flagA;
    public Anim flagB;
    public Anim ladder;
    public Anim doorActor;
    public Unit player;
    public Unit cannon;
    public Unit guard;
    public Unit leftBoat;
    public Unit rightBoat;
    public Unit trainWatch;
    public int bossBaseY;
    private byte[] tileKeys;
    private byte[] tileValues;
    public byte[][] tileGrid;
    public byte[] solidMask;
    public byte[] slotTypes;
    public short[] hillLeft;
    public short[] hillRight;
    public short[][] slotHealth;
    private int[][] trailPoints;
    private int[][] trailVelocities;
    public boolean[] tileIsSolid;
    private boolean[] solidForLevel;
    public boolean[] breakableForLevel;
    private String[] textLines;
    private SceneNode[] tileCodesNodes;
    private SceneNode[] dropTables;
    public SceneNode[] spawnEntries;
    public SceneNode[] corridors;
    public Unit[] fleet;
    private Sprite[] spriteSet;
    public static Sprite mainSprite;
    public Anim[] spawnedActors;
    private SceneNode[][] rowSegments;
    public byte[][][] linkMatrix;
}
