/*
 * Loads one level from a data stream into a tile grid, ground heights and walkable segments, then
 * runs it frame by frame as the active scene. The constructor reads the map through readLevel,
 * registers this object in the statics that SceneNode, Menu and Anim read, and queues or sorts the
 * level's spawn entries; placeFleet or addSpawnPoint then create the player. Each update()
 * advances timers, the round state machine held in roundState, queued nodes, triggers, actor lists
 * and the camera, which paint() and paintHud() then draw. tearDownLevel() arms transitioning, and
 * the next update() consumes it to switch to a menu scene.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Positions such as posX, viewLeft and targetX carry 10 fractional bits: shifting right by 10
 * gives pixels, and one 24-pixel tile spans 24576 units, the divisor used to turn a position into
 * a column or row.
 */
public final class DeviceInfo extends MenuScreen {

    /**
     * Worked example for textBaseline: the shift binds after the subtraction, so itemGap 20 and a
     * font height of 14 give (20 - 14) >> 1 = 3.
     */
    private void initFields() {
        menuBackground = null;
        scrollArrows = Sprite.frames[51];
        textBaseline = MenuScreen.itemGap - MenuScreen.font.getHeight() >> 1;
        margin = 20;
        Anim.bulletSprites = null;
    }

    public final void stop() {
    }

    /**
     * Builds the level from dataInputStream, which readLevel closes. mode becomes gameMode and
     * levelId levelIndex. In mode 1 the round timer and both side timers come from the chosen menu
     * entries.
     */
    public DeviceInfo(DataInputStream dataInputStream,
             byte mode, byte levelId, boolean flag, byte byte2) {
        super((byte) -3, (byte) 0);
        super.hasMenuBackground = true;
        this.initFields();
        // gameMode 1 selects the two-side rules used by addSpawnPoint, update's round-end checks
        // and paintHud; levelIndex picks the per-level tile tables in readLevel.
        gameMode = mode;
        levelIndex = levelId;
        // Outside mode 1 levelTimer keeps its initial -1, which update and paintHud treat as no
        // round timer. The round timer is indexed by the chosen map, the side timers by the menu
        // row.
        if (mode == 1) {
            levelTimer = levelTimeLimits[MenuScreen.mapIndex];
            timeLeftA = timeLeftB = levelSeconds[MenuScreen.menuCursorY];
        }
        // The half sizes are the screen centre at which updateCamera holds its target before
        // clamping to the map.
        viewWidth = GameCanvas.screenWidth;
        viewHeight = GameCanvas.screenHeight;
        halfViewW = GameCanvas.screenWidth / 2;
        halfViewH = GameCanvas.screenHeight / 2;
        // Any exception during loading is printed and swallowed, so the constructor still finishes
        // and the level runs with whatever was loaded before the failure.
        try {
            // loadStepTotal grows by 2 when enemy data still has to be loaded, matching the 2 added
            // to loadStepCount once it is. readLevel advances loadStepCount further.
            MenuScreen.loadStepTotal = 9;
            MenuScreen.loadStepCount = 0;
            if (Anim.enemyData == null) {
                MenuScreen.loadStepTotal += 2;
                DataInputStream enemyStream;
                // The resource is looked up through the String class, so the path is taken from
                // the root of the class path.
                Anim.loadEnemies(enemyStream = new DataInputStream(("".getClass())
                        .getResourceAsStream("/Enemies.dat")));
                enemyStream.close();
                MenuScreen.loadStepCount += 2;
            }
            Image.createImage("/0.png");
            Image.createImage("/1.png");
            Image.createImage("/3.png");
            // The level is published in these statics before the map is read; tearDownLevel later
            // clears the same statics.
            SceneNode.game = this;
            Menu.current = this;
            Anim.world = this;
            Sprite.loadLevel();
            mainSprite = new Sprite("zhuangt.png");
            // spriteSet must be set before readLevel, which sizes its tile remap table from
            // spriteSet.length.
            spriteSet = Sprite.sideSprites;
            readLevel(dataInputStream);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.resetTransition(true);
        Anim.attach(this);
        // Each spawn entry is dispatched on the low four bits of its flags. Kind 0 is queued in
        // pendingAdd and runs on the first update; kinds 1 and 2 go into visibleObjects; any other
        // kind is not placed here.
        for (int i = 0; i < spawnEntries.length; i++) {
            byte kind;
            if ((kind = (byte) (spawnEntries[i].flags & 0xf)) == 0) {
                addItemById(i);
                continue;
            }
            // The walk stops at the first entry whose left is not smaller, so visibleObjects stays
            // sorted by ascending left edge; update's proximity scan depends on that order to stop
            // early.
            if (kind == 2 || kind == 1) {
                int left = spawnEntries[i].left;
                SceneNode before;
                for (before = visibleObjects.next; before != null
                        && ((SceneNode) before.target).left < left; before = before.next) {
                }
                visibleObjects.addChild(spawnEntries[i],
                        before);
            }
        }
        this.allocParticles(30);
        current = this;
        MenuScreen.closeDataStream();
        // roundState starts at 2 from its field initialiser and becomes live play here once
        // construction is done.
        roundState = 1;
        System.gc();
        // Keys pressed during loading are dropped so they do not act on the first frame.
        GameCanvas.keyState = 0;
    }

    /**
     * Queues spawn entry id to run at the start of the next update.
     */
    public final void addItemById(int id) {
        pendingAdd.addChild(spawnEntries[id], null);
    }

    /**
     * Each call counts the node's delay down by one and queues the node in pendingRemove once it
     * reaches zero, so a node with delay 3 runs on the third call. Later calls keep queuing it,
     * since delay stays at or below zero. Negative ids are ignored.
     */
    public final void addLabelById(int id) {
        if (id < 0) {
            return;
        }
        if (--tileCodesNodes[id].delay <= 0) {
            pendingRemove.addChild(tileCodesNodes[id], null);
        }
    }

    /**
     * Ends the round: outside mode 1 a track starts, waitingForInput stops live play, and
     * roundState 4 makes the next update open the results menu in state 5.
     */
    public final void finishGame() {
        if (gameMode != 1) {
            controller.bgmSound.play(PanelState.trackNames[0], "midi",
                    (byte) 1, true, (byte) 0);
        }
        waitingForInput = true;
        roundState = 4;
        bossHealth = 0;
    }

    /**
     * Picks a random node from tileActors (friendly true) or otherActors. The chosen list must not be
     * empty.
     */
    public final SceneNode pickSpawn(boolean friendly) {
        SceneNode list = tileActors;
        if (!friendly) {
            list = otherActors;
        }
        SceneNode link;
        // With steps 0 the first listed spawn point is returned.
        SceneNode spawn = (SceneNode) (link = list.next).target;
        // Advances steps links past the first, so steps must stay below count.
        int steps = Anim.rand(list.count);
        for (int j = 0; j < steps; j++) {
            spawn = (SceneNode) (link = link.next).target;
        }
        return spawn;
    }

    /**
     * Builds the four-unit fleet. Slots 1 to 3 come from fleetSlots pairs and slot 0 is the
     * player, created last from the second byte of pair 0. Units 0 and 1 form one team and units 2
     * and 3 the other: each is paired with its teammate and targets both members of the other
     * team. Then the objects for currentSlot 1 or 2 are placed and the camera is set.
     */
    public final void placeFleet() {
        boolean friendly = true;
        fleet = new Unit[4];
        for (int i = 1; i < 4; i++) {
            // fleetSlots holds one pair per slot. An even byte of -1 leaves the slot empty; the
            // odd byte is passed to the Unit.
            byte slotKind = MenuScreen.fleetSlots[i << 1];
            byte heroId = MenuScreen.fleetSlots[(i << 1) + 1];
            if (slotKind != -1) {
                // Slot 1 spawns from tileActors. Slots 2 and 3 spawn from otherActors because friendly
                // is cleared after the first pass.
                SceneNode spawn = pickSpawn(friendly);
                // Unit takes pixel coordinates here, hence the shift by 10.
                fleet[i] = new Unit(spawn.posX >> 10, spawn.posY >> 10,
                        heroId, friendly);
            }
            friendly = false;
        }

        SceneNode shipSpawn = pickSpawn(true);
        fleet[0] = player = new Unit((byte) 0, shipSpawn.posX >> 10,
                shipSpawn.posY >> 10, playerList, MenuScreen.fleetSlots[1]);
        player.livesLeft = MenuScreen.playerLives;
        // Pairing trace: j 0 pairs with fleet[1], j 1 with fleet[0], j 2 with fleet[3] and j 3
        // with fleet[2]. Empty slots stay null and get no links, and a partner or target may be
        // null.
        for (int j = 0; j < 4; j++) {
            Unit unit;
            if ((unit = fleet[j]) != null) {
                if (j < 2) {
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

        // The AI units 1 to 3 start with no follow target.
        for (int k = 1; k < 4; k++) {
            if (fleet[k] != null) {
                fleet[k].setFollowTarget(null);
            }
        }

        // In slot 2 each spawn point gets a type 1 Anim whose baseIndex is its slot, plus a type
        // byte starting at -1 and two health values of 1000; paintHud draws one icon per slotTypes
        // entry.
        if (MenuScreen.currentSlot == 2) {
            int count = spawnPoints.count;
            slotTypes = new byte[count];
            spawnedActors = new Anim[count];
            slotHealth = new short[count][2];
            SceneNode link = spawnPoints.next;
            // slot counts links, so the arrays sized from spawnPoints.count must match the number
            // of linked nodes.
            for (int slot = 0; link != null; slot++) {
                SceneNode spawn = (SceneNode) link.target;
                link = link.next;
                spawnedActors[slot] = Anim.create(this, 1, spawn.posX, spawn.posY);
                spawnedActors[slot].baseIndex = (byte) slot;
            }
            for (int slot = 0; slot < count; slot++) {
                slotTypes[slot] = -1;
                slotHealth[slot][0] = 1000;
                slotHealth[slot][1] = 1000;
            }
        } else if (MenuScreen.currentSlot == 1) {
            // Slot 1 places one type 0 Anim at a random spawn of each side, and two type 2 stands
            // at startPoint and exitPoint, on sides 0 and 1 with layers 3 and 2.
            SceneNode playerSpawn = pickSpawn(true);
            Anim.create(this, 0, playerSpawn.posX, playerSpawn.posY);
            SceneNode enemySpawn = pickSpawn(false);
            Anim.create(this, 0, enemySpawn.posX, enemySpawn.posY);
            standA = Anim.create(this, 2, startPoint.posX, startPoint.posY);
            standA.side = 0;
            standA.layer = 3;
            standB = Anim.create(this, 2, exitPoint.posX, exitPoint.posY);
            standB.side = 1;
            standB.layer = 2;
        }
        updateCamera();
        // loaded marks that the fleet and camera are in place.
        loaded = true;
    }

    /**
     * In mode 1, spawns are only collected per side for pickSpawn, and placeActor also places an actor
     * there. In other modes only the 0/0 entry creates the player, and a later one replaces it.
     */
    public final void addSpawnPoint(byte side, byte phase, SceneNode point,
                     boolean placeActor) {
        if (gameMode == 1) {
            if (side == 0) {
                tileActors.addChild(point, null);
            } else {
                otherActors.addChild(point, null);
            }
            if (placeActor) {
                Anim.create(this, 0, point.posX, point.posY);
            }
        } else if (side == 0 && phase == 0) {
            // Each qualifying entry builds a new player Unit with the hero chosen in the menu and
            // recentres the camera on it.
            player = new Unit((byte) 0, point.posX >> 10,
                    point.posY >> 10, playerList,
                    (byte) MenuScreen.selectedHero);
            player.livesLeft = MenuScreen.playerLives;
            updateCamera();
        }
    }

    /**
     * Spawns the objects named by item ids at x,y in world units. Each id indexes tileKeys for a
     * kind and tileValues for a value; kinds -1 and 0 spawn nothing, 12 fires a row of effects, 14
     * builds an enemy-side object and any other kind becomes an item Anim tagged with source. Ids
     * are processed from the last to the first.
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
                        int step = (viewHeight << 10) / 4;
                        int px = viewLeft - 147456;
                        // py is one tile above the ground height of the column holding px;
                        // dividing px by 24576 gives that column index.
                        int py = (Anim.columnHeights[px / 24576] + 1) * 24576;
                        for (int k = 0; k < 4; k++) {
                            px -= 90000 / (k + 1);
                            py += step;
                            Anim.fireBullet(null, this, (byte) 7, px >> 10, py >> 10, 0);
                        }
                        // shotCooldown 4 is set once per kind 12 entry, after all four effects.
                        shotCooldown = 4;
                        break;
                    }
                    case 14: {
                        // Kind 14 is a 44 by 40 object with 300 health on side 1, added to
                        // enemyObjects and drawn from frame set 108; solid is cleared after it
                        // joins the list.
                        Anim anim;
                        (anim = new Anim()).setPose((byte) 11, x >> 10, y >> 10, 44, 40, false);
                        anim.health = 300;
                        anim.maxHealth = 300;
                        anim.sprites = Sprite.frames[108];
                        anim.layer = 2;
                        anim.team = enemyObjects;
                        anim.team.addChild(anim, null);
                        anim.solid = false;
                        anim.side = 1;
                        break;
                    }
                    default:
                        // With scatter the item gets random values from rand(4) and from 5 plus
                        // randomInt(3) where an unscattered item gets two zeros; both keep the
                        // source reference.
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

    /**
     * Any Anim already attached to node is replaced.
     */
    public static void attachSprite(SceneNode node, byte param,
                                               short delay) {
        node.anim = new Anim(node, param, delay);
    }

    /**
     * Spawns dropTables[tableId].subType units. With atSource set they appear at source's position;
     * otherwise on the ground just outside the camera edge. Each unit adds one to source.delay.
     */
    public final void spawnGroup(SceneNode source, byte tableId,
                            boolean atSource) {
        SceneNode table = dropTables[tableId];
        int sourceX = source.posX;
        int sourceY = source.posY;
        // subType is the number of units to spawn; source.delay is raised once per unit, before it
        // is placed.
        for (int k = 0; k < table.subType; k++) {
            source.delay++;
            int x = sourceX;
            int y = sourceY;
            if (!atSource) {
                // viewLeft equal to viewRight means the camera has not been computed yet; after
                // updateCamera they differ by at least 40000, so the edge positions below are
                // usable.
                if (viewLeft == viewRight) {
                    updateCamera();
                }
                int edge;
                // The low four bits of flags pick the edge: 0 the left one, 2 a random choice
                // between the two, anything else the right one.
                if ((edge = table.flags & 0xf) == 2) {
                    edge = Anim.randomInt(2);
                }
                if (edge < 0) {
                    edge = -edge;
                }
                int edgeX;
                int direction;
                if (edge == 0) {
                    edgeX = viewLeft;
                    direction = -1;
                } else {
                    edgeX = viewRight;
                    direction = 1;
                }
                int column;
                // The column is one beyond the chosen camera edge, kept within 1 to mapCols - 3.
                // Trace: viewLeft 49152 gives column 2 - 1 = 1; viewRight 245760 gives 10 + 1 =
                // 11, lowered to mapCols - 3 when the map has 13 or fewer columns.
                if ((column = edgeX / 24576 + direction) <= 0) {
                    column = 1;
                }
                if (column >= mapCols - 2) {
                    column = mapCols - 3;
                }
                int groundRow = Anim.columnHeights[column] + 1;
                // x lands up to 2048 units (2 px) into the column, and y sits 15360 units (15 px)
                // into the row just above the ground.
                x = column * 24576
                        + Anim.randomInt(2048);
                y = groundRow * 24576
                        + 15360;
            }
            // This also applies to atSource spawns: x stays at least one tile inside each world edge.
            if (x < 24576) {
                x = 24576;
            }
            // Trace: with worldWidth 245760, an x of 230000 gives 254576, which is not below the
            // width, so x becomes 221183.
            if (x + 24576 >= Anim.worldWidth) {
                x = Anim.worldWidth - 24577;
            }
            Unit unit;
            // param 3 or more builds a Unit from the table itself; param 2 builds a kind 3 unit
            // stored as guard in mode 2; lower values build the hero mapped from the selected one
            // and store it as cannon. guard and cannon keep only the last such unit.
            if (table.param >= 3) {
                unit = new Unit(source, table,
                        table.param, (byte) table.count, x, y,
                        table.toggled ? enemyList : playerList);
            } else if (table.param == 2) {
                unit = new Unit(x >> 10, y >> 10, (byte) 3,
                        !table.toggled);
                guard = unit;
                guard.mode = 2;
            } else {
                unit = new Unit(x >> 10, y >> 10,
                        mapLevels[MenuScreen.selectedHero], !table.toggled);
                cannon = unit;
            }
            // toggled puts the unit on side 1, and in enemyList when param is 3 or more;
            // otherwise it goes on side 0 and in playerList.
            unit.side = table.toggled ? (byte) 1 : (byte) 0;
        }

    }

    /**
     * Ends the cameraFollowing mode; update calls this when energy runs out.
     */
    public final void resetState() {
        boostActive = false;
        cameraFollowing = false;
        specialOwner = -1;
    }

    /**
     * Tears the level down and arms the scene switch that update() performs on its next call. keepScore
     * decides whether the score is recorded then.
     */
    public static void tearDownLevel(boolean keepScore) {
        saveOnExit = keepScore;
        // With transitioning set, the forced repaint below goes through paint's transitioning
        // branch, which draws only the base screen.
        current = null;
        controller.currentScene.state = 1;
        transitioning = true;
        controller.repaint();
        controller.serviceRepaints();
        Anim.world = null;
        Anim.world = null;
        Menu.current = null;
        SceneNode.game = null;
        SceneNode.instance = null;
        System.gc();
        Runtime.getRuntime().gc();
        // Garbage collection is requested before and after a 400 ms sleep; an exception from the
        // sleep is ignored.
        try {
            Thread.sleep(400L);
        } catch (Exception exception) {
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * roundState is 2 only while resetTransition runs; play then resumes at 1.
     */
    public final void restartRound() {
        roundState = 2;
        GameCanvas.keyState = 0;
        MenuScreen.lastBlinkTime = clockMillis;
        this.resetTransition(true);
        roundState = 1;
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
     * State 3 plays the losing transition. When it ends, update() adds bonusPoints to playerScore and
     * leaves the level.
     */
    public final void loseGame() {
        if (gameMode != 1) {
            controller.bgmSound.play(PanelState.trackNames[1], "midi",
                    (byte) 1, true, (byte) 0);
        }
        roundState = 3;
        GameCanvas.keyState = 0;
        this.resetTransition(true);
    }

    /**
     * Opening saves roundState and pauses in state 0 with menu 32; closing restores the saved state.
     * Keys are cleared so the toggling press is not seen again.
     */
    public final void togglePauseMenu() {
        GameCanvas.keyState = 0;
        if (menuOpen) {
            roundState = savedState;
        } else {
            savedState = roundState;
            roundState = 0;
            this.initMenu((byte) 32, false);
        }
        menuOpen = !menuOpen;
    }

    /**
     * Same as togglePauseMenu but opens menu 0. Both share menuOpen and savedState, so closing
     * either menu restores the state saved when the other one opened.
     */
    public final void toggleMenu() {
        GameCanvas.keyState = 0;
        if (menuOpen) {
            roundState = savedState;
        } else {
            savedState = roundState;
            roundState = 0;
            this.initMenu((byte) 0, false);
        }
        menuOpen = !menuOpen;
    }

    /**
     * One frame of game logic. Early returns come first: a pending scene switch, the wait after
     * resume, base state 0, an active overlay, an open menu and the results menu. Then come
     * timers, round rules, queued nodes, triggers, respawn, proximity triggers and dialogue, and
     * finally actor updates and the camera while roundState is 2 or below.
     */
    public final void update() {
        // The switch happens once: the new MenuScreen becomes controller.currentScene and
        // transitioning is cleared before returning.
        if (transitioning) {
            GameCanvas.keyState = 0;
            // A restart in mode 1 returns to menu 2 and records the score. Otherwise it goes to
            // menu 1, with currentLevelId advanced by one, or reset to difficulty once the game was
            // finished.
            if (restartRequested) {
                if (gameMode == 1) {
                    controller.currentScene = new MenuScreen((byte) 2,
                            (byte) 0);
                    MenuScreen.recordScore(true);
                } else {
                    if (MenuScreen.gameFinished) {
                        // This branch runs only when gameFinished is set, so negating it clears
                        // it.
                        MenuScreen.gameFinished = !MenuScreen.gameFinished;
                        MenuScreen.currentLevelId = MenuScreen.difficulty;
                    } else {
                        MenuScreen.currentLevelId++;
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
        // Timers run before the resume gate, so they advance even while the game waits for a key
        // after resuming.
        MenuScreen.updateTimers();
        // After resume the frame does nothing until some key is pressed; that press is consumed
        // and does not reach gameplay.
        if (super.resumePending) {
            if (GameCanvas.keyState != 0) {
                GameCanvas.keyState = 0;
                super.resumePending = false;
            }
            return;
        }
        if (super.state == 0) {
            return;
        }
        short frameTime;
        // slowFrameTime is a third of the frame time and is what gameTime gains while cameraFollowing is on:
        // frameDelay 60 adds 20.
        int slowFrameTime = (frameTime = GameCanvas.frameDelay) / 3;
        // clockMillis gains the full frame time whether or not cameraFollowing is on, and times
        // the respawn delay and the results-menu input delay.
        clockMillis += frameTime;
        // livePlay is true only during live play (state 1, not waiting). It gates frameDelta and the
        // blast and shot updates.
        boolean livePlay = !waitingForInput && roundState == 1;
        // While exiting, the overlay handles the frame and the rest of the update is skipped.
        if (super.exiting) {
            MenuScreen.activeOverlay.dispatchState();
            return;
        }
        if (menuOpen) {
            this.processInput();
            return;
        }
        // Idle timeout: in mode 0 without demo, pause or the play screen, each live update counts,
        // and past 1200 of them the play screen overlay takes over; with frameDelay 60 that is 72
        // seconds.
        if (!Menu.demoMode && !Menu.pauseActive
                && !MenuScreen.playScreen.active && gameMode == 0) {
            if (roundState == 1 && !waitingForInput) {
                idleTicks++;
            }
            if (idleTicks > 1200) {
                MenuScreen.activeOverlay = MenuScreen.playScreen;
                super.exiting = !super.exiting;
            }
        }
        // State 4 becomes 5 exactly once: the results menu opens, the level is detached, and
        // fightStartTime marks the start of the input delay. currentLevelId -1 also requests a restart at
        // once.
        if (roundState == 4) {
            if (MenuScreen.closeDataStream) {
                MenuScreen.closeDataStream = false;
            }
            roundState = 5;
            this.initMenu((byte) 16, false);
            Anim.detach(this);
            fightStartTime = clockMillis;
            if (MenuScreen.currentLevelId == -1) {
                restartRequested = true;
                tearDownLevel(true);
            }
        }
        // In state 5 livePlay is forced true, so frameDelta keeps running trigger countdowns; keys
        // are swallowed for 2000 ms, and after that each frame only feeds input to the results
        // menu.
        if (roundState == 5) {
            livePlay = true;
            if (clockMillis - fightStartTime > 2000L) {
                this.processInput();
                return;
            }
            GameCanvas.keyState = 0;
        }
        // Key bit 0x80 toggles the pause menu and 0x40 the other menu. togglePauseMenu clears
        // keyState, so both cannot fire in the same frame; the pause key is ignored in transition
        // states 2 and 3 and in demo mode.
        if (roundState != 3 && roundState != 2 && (GameCanvas.keyState & 0x80) != 0
                && !Menu.demoMode) {
            togglePauseMenu();
        }
        if ((roundState == 2 || roundState == 1)
                && (GameCanvas.keyState & 0x40) != 0) {
            toggleMenu();
        }
        // Transition states run in two phases on online: while it is set, a finished
        // updateTransition(true) waits for any key, which clears online; then
        // updateTransition(false) runs until it returns true, which ends state 2 in live play and
        // state 3 in bonus scoring and tear-down.
        if (!livePlay) {
            int keys = GameCanvas.keyState;
            switch (roundState) {
                case 2:
                    if (online && this.updateTransition(online)) {
                        if (keys != 0) {
                            online = false;
                            GameCanvas.keyState = 0;
                        }
                    } else if (!online
                            && this.updateTransition(online)) {
                        roundState = 1;
                    }
                    break;
                case 3:
                    if (online && this.updateTransition(online)) {
                        if (keys != 0) {
                            online = false;
                            GameCanvas.keyState = 0;
                        }
                    } else if (!online
                            && this.updateTransition(online)) {
                        GameCanvas.keyState = 0;
                        Anim.playerScore += Anim.bonusPoints;
                        tearDownLevel(true);
                    }
                    break;

                default:
                    break;
            }
        }
        boolean tickDue = false;
        // tickDue fires at most once per 50 units of gameTime. Under cameraFollowing each firing
        // drains 5 energy, so a full 255 lasts 51 firings, and empty energy ends the mode through
        // resetState.
        if (gameTime - lastSecondTick > 50L) {
            tickDue = true;
            lastSecondTick = gameTime;
        }
        // energy and health are capped at 255 each frame; paint scales the energy bar by 255.
        if (energy > 255) {
            energy = 255;
        }
        if (health > 255) {
            health = 255;
        }
        // While cameraFollowing is on, game and enemy time slow to a third and the particle field
        // is updated; playTime keeps the full frame time.
        if (cameraFollowing) {
            gameTime += slowFrameTime;
            playTime += frameTime;
            enemyTime += slowFrameTime;
            if (tickDue) {
                energy -= 5;
                if (energy <= 0) {
                    energy = 0;
                    resetState();
                }
            }
            this.updateParticles(true);
        } else {
            gameTime += frameTime;
            playTime += frameTime;
            enemyTime += frameTime;
        }
        // Mode 1 round end: a levelTimer of 0 or the slot's rule ends the round through
        // finishGame. lastWinner is recomputed each frame, with ties going to side 1.
        if (gameMode == 1 && roundState == 1) {
            boolean roundOver = false;
            if (levelTimer == 0L) {
                roundOver = true;
            }
            switch (MenuScreen.currentSlot) {
                case 0: {
                    lastWinner = scoreA > scoreB ? (byte) 0
                            : (byte) 1;
                    // A limit of -1 means no limit; otherwise the round ends when either side
                    // reaches it. Trace: limit 10, scoreA 10 and scoreB 7 end the round with
                    // lastWinner 0.
                    int scoreLimit = scoreLimits[MenuScreen.menuCursorY];
                    if (scoreA < scoreLimit && scoreB < scoreLimit || scoreLimit == -1) {
                        break;
                    }
                    roundOver = true;
                    break;
                }

                case 1: {
                    lastWinner = capturesA > capturesB ? (byte) 0
                            : (byte) 1;
                    int captureLimit = captureLimits[MenuScreen.menuCursorY];
                    if (capturesA < captureLimit && capturesB < captureLimit || captureLimit == -1) {
                        break;
                    }
                    roundOver = true;
                    break;
                }

                // Slot 2 counts down each side's time; lastWinner is 0 when side 0 has less left,
                // and the round ends when either side reaches 0.
                case 2:
                    lastWinner = timeLeftA < timeLeftB ? (byte) 0
                            : (byte) 1;
                    if (timeLeftA != 0 && timeLeftB != 0) {
                        break;
                    }
                    roundOver = true;
                    break;

                default:
                    break;
            }
            if (roundOver) {
                finishGame();
                GameCanvas.keyState = 0;
            }
        }
        // totalTime advances only during live play, so the 3000 ms banner stays up while play is
        // paused.
        if (bannerSide != -1 && totalTime - bannerStart > 3000L) {
            bannerSide = -1;
        }
        // Outside live play and state 3 frameDelta is 0, which freezes trigger countdowns.
        frameDelta = 0;
        if (livePlay || roundState == 3) {
            frameDelta = frameTime;
        }
        // Both queues are copied and cleared before any node runs, so nodes queued by run() in
        // this frame wait for the next update. Additions run before removals, each from the last
        // entry to the first.
        SceneNode[] added = pendingAdd.getChildren();
        pendingAdd.clearChildren();
        SceneNode[] removed = pendingRemove.getChildren();
        pendingRemove.clearChildren();
        if (added != null) {
            for (int i = added.length - 1; i >= 0; i--) {
                added[i].run();
            }

        }
        if (removed != null) {
            for (int i = removed.length - 1; i >= 0; i--) {
                removed[i].run();
            }

        }
        // A trigger with time above 0 counts down by frameDelta; on reaching 0 or less it drops
        // one random onEnter entry at its position, scattered, and sets delay to 1. Its time then
        // stays at or below 0, so it stops counting.
        for (SceneNode link = triggers.next; link != null; link = link.next) {
            SceneNode trigger;
            if ((trigger = (SceneNode) link.target).time > 0) {
                trigger.time -= frameDelta;
                if (trigger.time <= 0) {
                    SceneNode.scratch[0] = trigger.onEnter[Anim.rand(trigger.onEnter.length)];
                    dropItems(SceneNode.scratch,
                            trigger.posX, trigger.posY, true, trigger);
                    trigger.delay = 1;
                }
            }
        }

        if (player != null) {
            // 1500 ms after death the player is moved back onto ground to the left. Unit has
            // already taken the life before calling onPlayerDeath.
            if (waitingRespawn
                    && clockMillis - respawnStartTime > 1500L) {
                waitingRespawn = false;
                // A companion is destroyed before the player respawns.
                if (player.hasCompanion) {
                    player.companion.destroy();
                }
                player.respawn();
                // The search walks left from the column before the player's. A column with a
                // ground height is taken at once; a column of height 0 is taken only if it lies
                // strictly inside some corridor segment, and among those the one starting furthest
                // right is kept. Index 0 of corridors is rootRegion, added first in readLevel, so
                // it is skipped.
                int column = player.posX / 24576;
                boolean found = false;
                SceneNode corridor = null;
                while (!found && column > 0) {
                    column--;
                    if (Anim.columnHeights[column] == 0) {
                        for (int i = 1; i < corridors.length; i++) {
                            if (column > corridors[i].posX
                                    && column < corridors[i].posX
                                    + corridors[i].delay) {
                                if (corridor == null) {
                                    corridor = corridors[i];
                                } else if (corridor.posX < corridors[i].posX) {
                                    corridor = corridors[i];
                                }
                            }
                        }

                        if (corridor != null) {
                            found = true;
                        }
                    } else {
                        found = true;
                    }
                }
                // Column 0 is moved to 2 so the landing column, one to the left, is at least 1.
                if (column == 0) {
                    column = 2;
                }
                // Trace: a search ending at column 5 places the player at 4 * 24576 = 98304, one
                // tile above column 4's ground row, or in the row above the chosen corridor.
                player.posX = (column - 1) * 24576;
                if (corridor == null) {
                    player.posY = (Anim.columnHeights[column - 1] + 1) * 24576;
                } else {
                    player.posY = (corridor.posY + 1) * 24576;
                }
                player.mode = 5;
                restartRound();
            }
            // Proximity scan over visibleObjects, sorted by left edge, probing the player's
            // horizontal centre at posY. Entries whose left is passed run: kind 1 only while the
            // probe is inside its box, kind 2 at once. A kind 1 entry that ran moves to
            // removedObjects when subType is 0 with param -2, or subType is 2. Ahead of the probe,
            // kind 1 entries are stepped over and the scan stops at the first kind 2.
            int probeX = player.posX
                    + (player.width >> 1);
            int probeY = player.posY;
            for (SceneNode link = visibleObjects.next; link != null;) {
                SceneNode trigger = (SceneNode) link.target;
                SceneNode nextLink = link.next;
                if (trigger.left < probeX) {
                    if ((trigger.flags & 0xf) == 1) {
                        if (probeX <= trigger.right && probeY >= trigger.top
                                && probeY <= trigger.bottom) {
                            visibleObjects.removeChild(link);
                            trigger.run();
                            if (trigger.subType == 0
                                    && trigger.param == -2
                                    || trigger.subType == 2) {
                                removedObjects.addChild(
                                        trigger, null);
                            }
                        }
                    } else {
                        visibleObjects.removeChild(link);
                        trigger.run();
                    }
                    link = nextLink;
                    continue;
                }
                if ((trigger.flags & 0xf) == 1) {
                    link = nextLink;
                    continue;
                }
                break;
            }

            // Once the probe leaves an entered box, the entry is dropped from removedObjects and
            // its stopSound id, if not negative, is counted down through addLabelById, then set to
            // -1.
            for (SceneNode link = removedObjects.next; link != null;) {
                SceneNode trigger = (SceneNode) link.target;
                SceneNode nextLink = link.next;
                if (probeX < trigger.left || probeX > trigger.right
                        || probeY < trigger.top
                        || probeY > trigger.bottom) {
                    removedObjects.removeChild(link);
                    if (trigger.stopSound >= 0) {
                        this.addLabelById(trigger.stopSound);
                    }
                    trigger.stopSound = -1;
                }
                link = nextLink;
            }

        }
        if (roundState == 1) {
            // Intro: once the player first lands, play waits for input, the player is stopped and
            // autoMove is turned off.
            if (waitingForPlayer) {
                if (player != null && player.onGround) {
                    waitingForInput = true;
                    waitingForPlayer = false;
                    introDone = true;
                    player.autoMove = false;
                    player.speedX = player.speedY = 0;
                    player.lastHitTime = 0L;
                    player.updateRegion();
                }
            } else {
                // The dialogue runs while waiting for input. At transitionStep 6, key 0x2000 skips
                // all remaining text and key 0x20 turns the page, loading the next chunk after the
                // last page. When the text is done, pendingAction is run through addLabelById and
                // the frame is moved back above the screen by its height.
                if (waitingForInput) {
                    this.updateTransition(true);
                    // The dialogue frame slides in 4 px per update until dialogFrameY is at least
                    // -35.
                    if (super.dialogFrameY < -35) {
                        super.dialogFrameY += 4;
                    }
                    if (fightMode) {
                        if (super.transitionStep == 6) {
                            introDone = false;
                            boolean textDone = false;
                            if ((GameCanvas.keyState & 0x2000) != 0) {
                                textDone = true;
                                GameCanvas.keyState = 0;
                                textPages = 0;
                            }
                            if ((GameCanvas.keyState & 0x20) != 0) {
                                GameCanvas.keyState = 0;
                                pageIndex++;
                                if (pageIndex == textPages) {
                                    textDone = loadNextTextPage();
                                }
                            }
                            if (textDone) {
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
                // pauseCounter is reset while scrolling is locked, or on a 0x2000 press before
                // step 6.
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
            // A pending key prompt ends when the key named by keyHint is pressed; its actor id is
            // then run through addLabelById.
            if (hasPendingKey && (GameCanvas.keyState & GameCanvas.keyBits[keyHint]) != 0) {
                this.addLabelById(pendingActorIndex);
                pendingActorIndex = -1;
                hasPendingKey = false;
            }
        }
        // The round clock and levelTimer move only in live play after the intro; levelTimer -1
        // means untimed, and it stops at 0, which the mode 1 check reads as time up.
        if (!waitingForInput && !waitingForPlayer && roundState == 1) {
            totalTime += frameTime;
            if (levelTimer != -1L) {
                levelTimer -= frameTime;
                if (levelTimer <= 0L) {
                    levelTimer = 0L;
                }
            }

        }
        // targetIndex counts blink toggles, one per 150 units of gameTime, and blinkOn ends off.
        // Trace: 4 gives on, off, on, then off as it reaches 0.
        if (targetIndex > 0 && gameTime - blinkStart > 150L) {
            blinkStart = gameTime;
            blinkOn = !blinkOn;
            if (--targetIndex == 0) {
                blinkOn = false;
            }
        }
        // States 3 to 5 end the frame here, so actors, effects, camera and music are not updated.
        if (roundState > 2) {
            return;
        }
        // Lists update in this order each frame; blasts and shots update when livePlay is set, and
        // shields while cameraFollowing is off.
        updateSprites(playerList);
        updateSprites(enemyList);
        updateSprites(enemyObjects);
        updateSprites(itemList);
        updateSprites(pickups);
        if (livePlay || roundState == 3) {
            updateSprites(blasts);
            updateSprites(playerShots);
            updateSprites(enemyShots);
        }
        if (!cameraFollowing) {
            updateSprites(shields);
        }
        // After the updates each Unit in the two side lists gets active set.
        markAllDone(playerList);
        markAllDone(enemyList);
        // Effects last a single update: each is released and the list emptied.
        for (SceneNode link = effects.next; link != null; link = link.next) {
            ((Anim) link.target).release();
        }

        effects.clearChildren();
        updateCamera();
        // On the first frame that gets this far the music starts: in mode 0 the track name is t
        // followed by levelIndex + 1, so level 0 plays t1. Levels 2 and 1 also spawn 40 Anims of
        // type 0 or 1.
        if (firstEntry) {
            if (gameMode == 0) {
                controller.bgmSound.play((new StringBuffer()).append("t")
                        .append(1 + levelIndex).toString(), "midi", (byte) -1, true,
                        (byte) 0);
            } else {
                controller.bgmSound.play(PanelState.trackNames[2], "midi",
                        (byte) -1, true, (byte) 0);
            }
            if (levelIndex == 2) {
                for (int i = 0; i < 40; i++) {
                    Anim.spawn(this, 0);
                }

            } else if (levelIndex == 1) {
                for (int i = 0; i < 40; i++) {
                    Anim.spawn(this, 1);
                }

            }
            firstEntry = false;
        }
    }


    /**
     * Formats milliseconds as m:ss, or h:mm:ss once an hour is reached. Trace: 65000 gives 1:05,
     * and 3725000 gives 1 hour, 2 minutes and 5 seconds, shown as 1:02:05. Minutes are not padded
     * when there are no hours.
     */
    public static String formatTime(long millis) {
        long seconds;
        long minutes;
        long hours = (minutes = (seconds = millis / 1000L) / 60L) / 60L;
        long minutePart = minutes - hours * 60L;
        long secondPart = seconds - minutes * 60L;
        String prefix = "";
        if (hours > 0L) {
            prefix = (new StringBuffer()).append(prefix).append("").append(hours)
                    .append(":").toString();
            if (minutePart < 10L) {
                prefix = (new StringBuffer()).append(prefix).append("0")
                        .toString();
            }
        }
        String text = (new StringBuffer()).append(prefix).append("").append(minutePart).append(":")
                .toString();
        if (secondPart < 10L) {
            text = (new StringBuffer()).append(text).append("0").toString();
        }
        return (new StringBuffer()).append(text).append(secondPart).toString();
    }

    /**
     * Every node in the list must hold an Anim, since each target is cast before update.
     */
    private static void updateSprites(SceneNode list) {
        for (SceneNode link = list.next; link != null; link = link.next) {
            ((Anim) link.target).update();
        }
    }

    /**
     * Each target is cast to Unit, so these lists may hold only Units; link moves on before the
     * unit is touched.
     */
    private static void markAllDone(SceneNode list) {
        SceneNode link = list.next;
        while (link != null) {
            Unit unit = (Unit) link.target;
            link = link.next;
            unit.active = true;
        }
    }

    /**
     * pendingText is a series of chunks, each starting with a marker character and a kind digit,
     * the next chunk starting at the next $ after index 0. Each call takes one chunk, wraps it
     * into textLines and resets paging, returning true only when no text is left. Trace: $0Hi$1Bye
     * yields Hi with kind 0 and leaves $1Bye; the next call yields Bye and leaves an empty string;
     * the call after that returns true.
     */
    public final boolean loadNextTextPage() {
        if (pendingText == null || pendingText.length() == 0) {
            textPages = 0;
            pageIndex = 0;
            textLines = null;
            return true;
        }
        String text;
        int end = (text = pendingText).length();
        int marker;
        if ((marker = text.indexOf("$", 1)) != -1) {
            end = marker;
        }
        char kind;
        // The kind digit sets textLineKind, which paint turns into a portrait index: 0 takes the
        // selected hero's enemyHp entry, 1 zero, anything else the entry of the hero's mapped
        // level.
        if ((kind = text.charAt(1)) == '0') {
            textLineKind = enemyHp[MenuScreen.selectedHero];
        } else if (kind == '1') {
            textLineKind = 0;
        } else {
            textLineKind = enemyHp[mapLevels[MenuScreen.selectedHero]];
        }
        String chunk = text.substring(2, end);
        pendingText = pendingText.substring(end,
                pendingText.length());
        // %U becomes the player's name and %B text 238, each replaced once; lines wrap at
        // viewWidth - 90 pixels.
        textLines = SceneNode.wrapText(SceneNode.replaceOnce(
                SceneNode.replaceOnce(chunk, "%U", MenuScreen.getPlayerName(false)), "%B",
                SceneNode.getText(238)), viewWidth - 90, MenuScreen.font);
        // A page holds as many lines as fit in 84 pixels, and pages are rounded up: font height 14
        // gives 6 lines per page, and 13 lines need 3 pages.
        linesPerPage = 84 / MenuScreen.font.getHeight();
        textPages = textLines.length / linesPerPage;
        if (textLines.length % linesPerPage != 0) {
            textPages++;
        }
        pageIndex = 0;
        return false;
    }


    /**
     * Draws the level: sky, background strip, visible tiles, actor lists, the energy and boss
     * bars, dialogue and prompts, then the panel for the round state. The world is drawn only when
     * state is nonzero and a player exists.
     */
    public final void paint(Graphics graphics) {
        if (transitioning) {
            super.paint(graphics);
            return;
        }
        // After resume the screen is black, with a blinking centred string.
        if (super.resumePending) {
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
            graphics.setColor(Sprite.skyColor);
            graphics.fillRect(0, 0, viewWidth, viewHeight);
            // cameraFollowing replaces the sky with a flat dark fill and the particle field.
            if (cameraFollowing) {
                graphics.setColor(-15524793);
                graphics.fillRect(0, 0, viewWidth,
                        viewHeight);
                drawParticles(graphics);
            } else {
                graphics.setColor(Sprite.skyColor);
                int horizon = Sprite.skyTop;
                graphics.fillRect(0, horizon, GameCanvas.screenWidth,
                        Sprite.skyBottom - horizon);

            }
            // First visible column and row. Rows count from the map bottom, so rowY starts at the
            // screen bottom and moves up 24 px per row.
            short firstCol = (short) (-scrollX / 24);
            short firstRow = (short) (-scrollY / 24);
            if (firstCol < 0) {
                firstCol = 0;
            }
            if (firstRow < 0) {
                firstRow = 0;
            }
            short lastRow;
            // The top row is not drawn: lastRow stops at mapRows - 2 at most.
            if ((lastRow = (short) (firstRow + viewHeight / 24)) >= mapRows - 1) {
                lastRow = (short) (mapRows - 2);
            }
            // scrollX and scrollY are at most 0 after updateCamera, so the offset is the part of a
            // tile hanging past the left or bottom edge. Trace: scrollX -50 gives firstCol 2 and
            // offset -2, so column 2 starts 2 px off screen.
            int tileOffsetX;
            if (scrollX < 0) {
                tileOffsetX = scrollX % 24;
            } else {
                tileOffsetX = scrollX;
            }
            int tileOffsetY;
            if (scrollY < 0) {
                tileOffsetY = scrollY % 24;
            } else {
                tileOffsetY = scrollY;
            }
            int rowY = viewHeight - tileOffsetY - 24;
            graphics.setColor(-256);
            // The background strip scrolls at a third of the map speed and is repeated across the
            // width from its wrapped start.
            if (!cameraFollowing && Sprite.mainSprite != null) {
                int onScreenY = viewHeight
                        - Sprite.mainSprite.height;
                for (int stripX = scrollX / 3 % Sprite.mainSprite.width; stripX < viewWidth; stripX += Sprite.mainSprite.width) {
                    Sprite.mainSprite.draw(graphics, stripX, onScreenY);
                }

            }
            // Tiles draw left to right per row, bottom row first, each row 24 px higher; -1 cells
            // are empty.
            for (short row = firstRow; row <= lastRow; row++) {
                int tileX = tileOffsetX;
                short col = firstCol;
                while (tileX < viewWidth) {
                    byte tile;
                    if ((tile = tileGrid[col][row]) != -1) {
                        spriteSet[tile].drawWithOverlay(graphics, tileX, rowY);
                    }
                    tileX += 24;
                    col++;
                }

                rowY -= 24;
            }

            // Later lists draw over earlier ones, so the two shot lists appear above every actor
            // list.
            drawActorList(graphics, itemList);
            drawActorList(graphics, blasts);
            drawActorList(graphics, enemyList);
            drawActorList(graphics, playerList);
            drawActorList(graphics, enemyObjects);
            drawActorList(graphics, playerShots);
            drawActorList(graphics, enemyShots);

            // Outside mode 1 the energy bar is 39 px for 255 energy: energy 128 fills 128 * 39 /
            // 255 = 19 px, and the colour changes below 100.
            if (gameMode != 1) {
                graphics.setColor(-16777216);
                graphics.drawRect(30, viewHeight - 13 - 8, 40, 8);
                graphics.setColor(-1);
                graphics.fillRect(31, viewHeight - 13 - 8 + 1, 39, 7);
                graphics.setColor(energy < 100 ? -43657 : -16776961);
                graphics.fillRect(31, viewHeight - 13 - 8 + 1,
                        energy * 39 / 255, 7);
                Sprite.frames[23][0]
                        .draw(graphics, 10, viewHeight - 20 - 8);
                if (!Menu.demoMode) {
                    MenuScreen.bgSprite.draw(graphics, MenuScreen.screenWidth - 42,
                            MenuScreen.screenHeight - 27);
                }
                // The boss bar starts right of the icon and energy bar and ends short of the right
                // edge by the width of frame set 83.
                if (bossMaxHealth > 0) {
                    int barX = Sprite.frames[23][0].width + 7 + 40 + 5;
                    int barY = viewHeight - 4 - 8;
                    int barW = viewWidth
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
            // While a dialogue runs the frame is drawn at dialogFrameY; during text (introDone
            // false) a portrait chosen from textLineKind is shown, and portrait 1 switches to 0
            // when randomInt(5) returns 1.
            if (fightMode && roundState != 2) {
                drawSlideFrame(graphics, GameCanvas.screenHeight - 85);
                Sprite dialogFrame;
                (dialogFrame = Sprite.frames[98][0]).draw(graphics,
                        GameCanvas.screenWidth - dialogFrame.width >> 1, super.dialogFrameY);
                if (introDone) {
                    if (super.transitionStep < 6
                            && roundState != 2) {
                    }
                } else {
                    int portrait;
                    if ((portrait = 1 + textLineKind) == 1) {
                        portrait = Anim.randomInt(5) == 1 ? 0 : 1;
                    }
                    Sprite.loadPortrait(portrait);
                    Sprite portraitSprite;
                    (portraitSprite = Sprite.frames[Sprite.slotSprites[portrait]][0])
                            .draw(graphics,
                                    GameCanvas.screenWidth - portraitSprite.width >> 1, 58);
                    if (textPages > 0) {
                        graphics.setColor(-1);
                        graphics.setFont(MenuScreen.font);
                        int height = MenuScreen.font.getHeight();
                        int line;
                        int lineEnd;
                        if ((lineEnd = (line = linesPerPage * pageIndex)
                                + linesPerPage) > textLines.length) {
                            lineEnd = textLines.length;
                        }
                        int lineY = GameCanvas.screenHeight - 120;
                        for (; line < lineEnd; line++) {
                            graphics.drawString(textLines[line], 48, lineY - 1,
                                    20);
                            lineY += height;
                        }

                        (new StringBuffer())
                                .append(SceneNode
                                        .getText(242))
                                .append(SceneNode.getText(228))
                                .toString();
                        String prompt = (new StringBuffer())
                                .append(SceneNode.getText(238))
                                .append(SceneNode.getText(229))
                                .toString();
                        // The prompt is drawn in black at four 1 px offsets and then in white on
                        // top, giving it an outline.
                        graphics.setColor(0);
                        graphics.drawString(prompt, (MenuScreen.screenWidth >> 1) + 1, MenuScreen.screenHeight - 20, 17);
                        graphics.drawString(prompt, (MenuScreen.screenWidth >> 1) - 1, MenuScreen.screenHeight - 20, 17);
                        graphics.drawString(prompt, MenuScreen.screenWidth >> 1, MenuScreen.screenHeight - 20 + 1, 17);
                        graphics.drawString(prompt, MenuScreen.screenWidth >> 1, MenuScreen.screenHeight - 20 - 1, 17);
                        graphics.setColor(-1);
                        graphics.drawString(prompt, MenuScreen.screenWidth >> 1, MenuScreen.screenHeight - 20, 17);
                    }
                }
            }
            // The key prompt shows a fixed message with the keyHint number inserted.
            if (hasPendingKey) {
                drawSlideFrame(graphics, GameCanvas.screenHeight - 85);
                int lineY = GameCanvas.screenHeight
                        - 120;
                graphics.setColor(-1);
                graphics.drawString(
                        (new StringBuffer())
                                .append("Xin nh\u1ea5n ph\u00edm \u201c ")
                                .append(keyHint)
                                .append(" \u201d .")
                                .toString(), 48, lineY - 1,
                        20);
            }
            if (blinkOn) {
                Sprite headerSprite;
                (headerSprite = Sprite.headerSprite).draw(graphics,
                        viewWidth - headerSprite.width - 5,
                        viewHeight - headerSprite.height >> 1);
            }
            // An active overlay paints over the level and the state panels are skipped.
            if (super.exiting) {
                MenuScreen.activeOverlay.paint(graphics);
                return;
            }
            // needClear gives a one-frame white flash.
            if (needClear) {
                needClear = false;
                graphics.setColor(-1);
                graphics.fillRect(0, 0, viewWidth, viewHeight);
            }
            // State 0, and state 5 after its 2000 ms delay, draw the menu; states 2 and 3 draw the
            // sliding frame and, at transitionStep 6, their own banner sprite.
            switch (roundState) {
                case 0:
                case 5:
                    if (roundState == 0
                            || clockMillis - fightStartTime > 2000L) {
                        drawBackground(graphics);
                        this.paintOverlay(graphics);
                    }
                    break;

                case 2:
                    drawSlideFrame(graphics,
                            GameCanvas.screenHeight >> 1);
                    if (super.transitionStep == 6) {
                        Sprite.frames[65][0].draw(graphics);
                    }
                    break;

                case 3:
                    drawSlideFrame(graphics,
                            GameCanvas.screenHeight >> 1);
                    if (super.transitionStep == 6) {
                        Sprite.frames[40][0].draw(graphics);
                    }
                    break;

                default:
                    break;
            }
            // During live play the overlay sprite is drawn in the bottom-left corner and, outside
            // demo mode, in the bottom-right one.
            if (roundState == 1) {
                Sprite overlay;
                (overlay = MenuScreen.overlaySprite)
                        .draw(
                                graphics,
                                1,
                                MenuScreen.screenHeight
                                        - overlay.height - 1);
                if (!Menu.demoMode) {
                    overlay.draw(graphics,
                            MenuScreen.screenWidth
                                    - overlay.width
                                    - 1,
                            MenuScreen.screenHeight
                                    - overlay.height - 1);
                }
            }
        }
    }

    /**
     * Mode 1 only: two counters at the top right for the two sides, showing scores, captures or
     * remaining seconds by currentSlot; in slot 2 one icon per spawn slot below them; a centred
     * timer at the bottom; and a temporary side banner.
     */
    public final void paintHud(Graphics graphics) {
        if (gameMode == 1) {
            Sprite counterIcons[];
            int iconX = (this.viewWidth - 2)
                    - (counterIcons = Sprite.frames[70])[0].width;
            int rowHeight = counterIcons[0].height + 1;
            counterIcons[1].draw(graphics, iconX, 2);
            counterIcons[0].draw(graphics, iconX, rowHeight + 2);
            if (MenuScreen.currentSlot == 0) {
                Sprite.drawNumber(graphics,
                        (new StringBuffer()).append("").append(scoreA)
                                .toString(), iconX + 30, 4, 2);
                Sprite.drawNumber(graphics,
                        (new StringBuffer()).append("").append(scoreB)
                                .toString(), iconX + 30, rowHeight + 2 + 2, 2);
            } else if (MenuScreen.currentSlot == 1) {
                Sprite.drawNumber(graphics,
                        (new StringBuffer()).append("").append(capturesA)
                                .toString(), iconX + 30, 4, 2);
                Sprite.drawNumber(graphics,
                        (new StringBuffer()).append("").append(capturesB)
                                .toString(), iconX + 30, rowHeight + 2 + 2, 2);
            } else if (MenuScreen.currentSlot == 2) {
                // Remaining time is shown in whole seconds.
                Sprite.drawNumber(graphics,
                        (new StringBuffer()).append("").append(timeLeftA / 1000)
                                .toString(), iconX + 22, 4, 4);
                Sprite.drawNumber(graphics,
                        (new StringBuffer()).append("").append(timeLeftB / 1000)
                                .toString(), iconX + 22, rowHeight + 2 + 2, 4);
                int slotY = rowHeight + 2 + rowHeight;
                Sprite slotIcons[] = Sprite.frames[29];
                int slotX = this.viewWidth;
                if (slotTypes != null) {
                    // Icons go right to left from the view edge, the last slot rightmost; type 0
                    // uses frame 2, type 1 frame 1 and any other value frame 0.
                    for (int j = slotTypes.length - 1; j >= 0; j--) {
                        slotX -= slotIcons[0].width + 2;
                        byte type = slotTypes[j];
                        int frame = 0;
                        if (type == 0) {
                            frame = 2;
                        }
                        if (type == 1) {
                            frame = 1;
                        }
                        slotIcons[frame].draw(graphics, slotX, slotY);
                    }

                }
            }
            if (levelTimer != -1L) {
                String timeText = formatTime(levelTimer);
                Sprite clockIcon = Sprite.frames[27][0];
                // The timer is centred at 5 px per character: width 240, text 1:05 and a 10 px
                // icon give (240 - 20 - 10) >> 1 = 105.
                int timerX = this.viewWidth - 5 * timeText.length()
                        - clockIcon.width >> 1;
                int timerY = (this.viewHeight - 9) + 1;
                clockIcon.draw(graphics, timerX, timerY);
                Sprite.drawNumber(graphics, timeText, timerX + 1
                        + clockIcon.width, timerY, 0);
            }
            // bannerSide 0 picks text 116 and the first colour; any other value picks text 117.
            // update() hides the banner after 3000 ms.
            if (bannerSide != -1) {
                boolean sideZero;
                int colour = (sideZero = bannerSide == 0) ? -14251598
                        : -2875337;
                int fontHeight = MenuScreen.font.getHeight();
                // bannerTop centres two lines in the top half: viewHeight 320 and font height 16
                // give (160 - 32) >> 1 = 64. Each line gets a black shadow 1 px down and right.
                int bannerTop = (viewHeight >> 1) - fontHeight * 2 >> 1;
                String title = SceneNode
                        .getText(sideZero ? 116 : 117);
                String subtitle = SceneNode
                        .getText(118);
                int centreX = MenuScreen.screenWidth >> 1;
                graphics.setColor(0);
                int textY = bannerTop - 1;
                graphics.drawString(title, centreX + 1, textY + 1, 17);
                graphics.drawString(subtitle, centreX + 1, fontHeight + textY + 1, 17);
                graphics.setColor(colour);
                graphics.drawString(title, centreX, textY, 17);
                graphics.setColor(-1);
                graphics.drawString(subtitle, centreX, textY + fontHeight, 17);
            }
        }
    }

    /**
     * Draws each Anim offset by the scroll, with y passed negated.
     */
    private void drawActorList(Graphics graphics, SceneNode list) {
        for (SceneNode link = list.next; link != null; link = link.next) {
            ((Anim) link.target).paintAt(graphics, scrollX,
                    -scrollY);
        }
    }

    /**
     * Reads the level format in this order: column and row counts as shorts, run-length tile rows
     * from the top, spawn entries, item kind pairs, drop tables, tile-code nodes, story strings
     * and an optional link matrix, then closes the stream. It then derives ground heights,
     * walkable segments and hill spans from the grid. loadStepCount rises once per section.
     */
    private void readLevel(DataInputStream dataInputStream) throws IOException {
        solidForLevel = solidTiles[levelIndex];
        tileIsSolid = walkableTiles[levelIndex];
        solidMask = mapData[levelIndex];
        breakableForLevel = breakableTiles[levelIndex];
        // The top bit of the column count is masked off.
        mapCols = dataInputStream.readShort() & 0x7fff;
        mapRows = dataInputStream.readShort();
        mapWidthPx = mapCols * 24;
        mapHeightPx = mapRows * 24;
        tileGrid = null;
        // tileGrid is indexed [column][row] with row 0 at the bottom, so file row i lands in row
        // mapRows - 1 - i.
        tileGrid = new byte[mapCols][mapRows];
        for (int i = 0; i < mapRows; i++) {
            for (int j = 0; j < mapCols; j++) {
                byte code;
                // A byte with the top bit set is a run: the next byte is repeated (code & 0x7f)
                // times. Trace: 0x83 repeats three times, filling j to j + 2 and leaving j on the
                // last cell so the loop's j++ moves past the run.
                if (((code = dataInputStream.readByte()) & 0x80) != 0) {
                    byte tile = dataInputStream.readByte();
                    byte remaining = (byte) ((code & 0x7f) - 1);
                    for (j += remaining; remaining >= 0; remaining--) {
                        tileGrid[j - remaining][mapRows
                                - 1 - i] = tile;
                    }

                } else {
                    // A literal copies bit 6 into bit 7, so 0x40 to 0x7f become negative bytes;
                    // 0x7f becomes -1, the empty cell.
                    tileGrid[j][mapRows - 1 - i] = (byte) (code | (code & 0x40) << 1);
                }
            }

        }
        MenuScreen.loadStepCount++;

        // remap gives each tile flagged in solidForLevel a sprite index counted down from the
        // last one. The highest such tile gets length-1, the next gets length-2, and unflagged
        // tiles keep 0.
        byte remap[] = new byte[spriteSet.length];
        int spriteIndex;
        for (int i = spriteIndex = spriteSet.length - 1; i >= 0; i--) {
            if (solidForLevel[i]) {
                remap[i] = (byte) spriteIndex;
                spriteIndex--;
            }
        }

        for (int col = 0; col < mapCols; col++) {
            for (int row = mapRows - 1; row >= 0; row--) {
                if (tileGrid[col][row] == 255) {
                    tileGrid[col][row] = -1;
                }
                byte tile;
                // A walkable tile lying under a levelTileKey tile is swapped for its remapped
                // sprite; a tile in the top row has nothing above it. Tiles whose remap entry is
                // 0 keep their sprite.
                if ((tile = tileGrid[col][row]) != -1 && tileIsSolid[tile] && row < mapRows - 1
                        && tileGrid[col][row + 1] == levelTileKey[levelIndex]
                        && remap[tile] > 0) {
                    tileGrid[col][row] = remap[tile];
                }
            }

        }

        MenuScreen.loadStepCount++;
        byte entryCount;
        // Each section count is a single signed byte.
        spawnEntries = new SceneNode[entryCount = dataInputStream
                .readByte()];
        for (int i = 0; i < entryCount; i++) {
            spawnEntries[i] = new SceneNode(
                    dataInputStream, (byte) 0);
        }

        MenuScreen.loadStepCount++;
        byte kindCount;
        // With a count of 0, tileKeys and tileValues are not allocated here.
        if ((kindCount = dataInputStream.readByte()) > 0) {
            tileValues = new byte[kindCount];
            tileKeys = new byte[kindCount];
            for (int i = 0; i < kindCount; i++) {
                tileKeys[i] = dataInputStream.readByte();
                tileValues[i] = dataInputStream.readByte();
            }

        }
        MenuScreen.loadStepCount++;
        byte tableCount;
        if ((tableCount = dataInputStream.readByte()) > 0) {
            dropTables = new SceneNode[tableCount];
            for (int i = 0; i < tableCount; i++) {
                dropTables[i] = new SceneNode(
                        dataInputStream, (byte) 1);
            }

        }

        MenuScreen.loadStepCount++;
        byte nodeCount;
        tileCodesNodes = new SceneNode[nodeCount = dataInputStream
                .readByte()];
        for (int i = 0; i < nodeCount; i++) {
            tileCodesNodes[i] = new SceneNode(
                    dataInputStream, (byte) 2);
        }

        MenuScreen.loadStepCount++;
        byte storyCount = dataInputStream.readByte();
        System.out.println((new StringBuffer()).append("amountOfStory======")
                .append(storyCount).toString());
        storyTexts = new String[storyCount];
        for (int i = 0; i < storyCount; i++) {
            storyTexts[i] = dataInputStream.readUTF();
        }

        // A nonzero flag byte introduces an n by n matrix of pairs. Diagonal cells are not stored;
        // each other cell stores one byte, plus a second byte only when the first is nonzero.
        if (dataInputStream.readByte() != 0) {
            mapDataRows = dataInputStream.readByte();
            linkMatrix = new byte[mapDataRows][mapDataRows][2];
            for (int i = 0; i < mapDataRows; i++) {
                for (int j = 0; j < mapDataRows; j++) {
                    if (i == j) {
                        continue;
                    }
                    byte linkByte = linkMatrix[i][j][0] = dataInputStream
                            .readByte();
                    if (linkByte != 0) {
                        linkMatrix[i][j][1] = dataInputStream.readByte();
                    }
                }

            }

        }
        MenuScreen.loadStepCount++;
        dataInputStream.close();

        // rows collects the segments found in each row, and allSegments every segment, starting
        // with rootRegion at row 0 across all columns.
        SceneNode rows[] = new SceneNode[mapRows];
        for (int i = 0; i < mapRows; i++) {
            rows[i] = new SceneNode();
        }

        // true while the tile one row up in this column is still walkable
        boolean coveredColumn[] = new boolean[mapCols];
        for (int i = 0; i < mapCols; i++) {
            coveredColumn[i] = true;
        }

        SceneNode allSegments = new SceneNode();
        rootRegion = new SceneNode(0, 0, mapCols);
        allSegments.addChild(rootRegion, null);

        Anim.columnHeights = new byte[mapCols];
        // Scans rows bottom-up. In a column still marked covered, a walkable tile with a walkable
        // tile above keeps it covered; one with a free cell above uncovers it and, if the cell
        // below is filled, sets columnHeights to that row; if the cell below is empty, the column
        // has no height yet and the row is above 0, a run starting there becomes a segment. In an
        // uncovered column each walkable tile starts such a run.
        for (int row = 0; row < mapRows - 1; row++) {
            for (int col = 0; col < mapCols; col++) {
                byte tile;
                if ((tile = tileGrid[col][row]) == -1
                        || !tileIsSolid[tile]) {
                    continue;
                }
                // A run consumes its columns for this row: col is left on the last walkable tile,
                // and the loop's col++ moves past the run.
                if (!coveredColumn[col]) {
                    int start = col;
                    col++;
                    byte runTile;
                    for (; col < mapCols
                            && (runTile = tileGrid[col][row]) != -1 && tileIsSolid[runTile]; col++) {
                    }
                    SceneNode segment = new SceneNode(start, row, col
                            - start);
                    allSegments.addChild(segment, null);
                    rows[row].addChild(segment, null);
                    col--;
                    continue;
                }
                byte above = tileGrid[col][row + 1];
                coveredColumn[col] = above != -1 && tileIsSolid[above];
                if (coveredColumn[col]) {
                    continue;
                }
                if (row - 1 >= 0 && tileGrid[col][row - 1] != -1) {
                    Anim.columnHeights[col] = (byte) row;
                    continue;
                }
                if (Anim.columnHeights[col] != 0 || row - 1 < 0) {
                    continue;
                }
                int start = col;
                col++;
                byte runTile;
                for (; col < mapCols
                        && (runTile = tileGrid[col][row]) != -1 && tileIsSolid[runTile]; col++) {
                }
                SceneNode segment = new SceneNode(start, row, col
                        - start);
                allSegments.addChild(segment, null);
                rows[row].addChild(segment, null);
                col--;
            }

        }

        // Segments in each row stay in ascending column order, which regionAt's early exit relies
        // on.
        rowSegments = new SceneNode[mapRows][];
        for (int i = 0; i < mapRows; i++) {
            rowSegments[i] = rows[i].getChildren();
            rows[i].clearChildren();
            rows[i] = null;
        }

        // corridors holds every segment with rootRegion at index 0; each segment's count is set to
        // its index.
        corridors = allSegments.getChildren();
        int segmentCount = corridors.length;
        allSegments.clearChildren();
        for (int i = 0; i < segmentCount; i++) {
            corridors[i].count = i;
        }

        // hillLeft[col] is one past the nearest break at or left of col, where a break is a drop
        // of more than one row from the previous column's height or an empty cell at the column's
        // height row; hillRight mirrors it from the right, one before the break. Trace: heights 3,
        // 3, 1, 2 with filled height cells give hillLeft 0, 1, 3, 3.
        hillLeft = new short[mapCols];
        hillRight = new short[mapCols];
        int breakCol = 0;
        byte prevHeight = Anim.columnHeights[0];
        for (int col = 1; col < mapCols; col++) {
            byte height;
            if ((height = Anim.columnHeights[col]) < prevHeight - 1
                    || tileGrid[col][height] == -1) {
                breakCol = col;
            }
            prevHeight = height;
            hillLeft[col] = (short) (breakCol + 1);
        }

        breakCol = mapCols - 1;
        prevHeight = Anim.columnHeights[breakCol];
        hillRight[breakCol] = (short) breakCol;
        for (int col = mapCols - 2; col >= 0; col--) {
            byte height;
            if ((height = Anim.columnHeights[col]) < prevHeight - 1
                    || tileGrid[col][height] == -1) {
                breakCol = col;
            }
            prevHeight = height;
            hillRight[col] = (short) (breakCol - 1);
        }

    }

    /**
     * Returns the segment of the row at y that covers the column at x, or rootRegion when the
     * point is off the map or on no segment. The scan stops at the first segment starting right of
     * the column. Trace: x 100000 is column 4, and a segment starting at 3 with length 2 covers
     * columns 3 and 4.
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
        // At class load the statics are reset by initStatics after regClass.
        Static.regClass(8);
        initStatics();
    }

    /**
     * A death on side 0 counts for scoreA and any other side for scoreB. The player's own death
     * raises bonusPoints by 500. In slot 2 the dead actor's side also loses 100000 ms.
     */
    public final void onActorKilled(final Anim pawn) {
        if (pawn.side == 0) {
            scoreA++;
            if (pawn == player) {
                Anim.bonusPoints += 500L;
            }
        } else {
            scoreB++;
        }
        if (MenuScreen.currentSlot == 2) {
            reduceTimer(pawn.side, 100000);
        }
    }

    /**
     * timeLeftA -1 disables the side timers. Side 0 or 1 loses amount, other sides change nothing,
     * and both clamp at 0: 60000 minus 100000 gives 0.
     */
    public final void reduceTimer(final byte side, final int amount) {
        if (timeLeftA == -1) {
            return;
        }
        if (side == 0) {
            timeLeftA -= amount;
        } else if (side == 1) {
            timeLeftB -= amount;
        }
        if (timeLeftA < 0) {
            timeLeftA = 0;
        }
        if (timeLeftB < 0) {
            timeLeftB = 0;
        }
    }

    /**
     * Moves the camera target and derives the view from it. With no lock and no follow it centres
     * on the player; while locked it steps toward the focus by followSpeed per call without
     * overshoot, or jumps there when keepDistance is false; with following set but no lock the
     * target stays put. The centre is then clamped to the scroll bounds and turned into pixel
     * scroll offsets.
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
            int focusX;
            int focusY;
            // targetActor's position is used as it is; focusTarget is aimed at its centre.
            if (targetActor != null) {
                focusX = targetActor.posX;
                focusY = targetActor.posY;
            } else {
                focusX = focusTarget.posX
                        + focusTarget.width / 2;
                focusY = focusTarget.posY
                        + focusTarget.height / 2;
            }
            // Trace: followSpeed 1024 and a focus 10240 units to the right take ten calls to
            // reach.
            if (focusX < targetX) {
                targetX -= followSpeed;
                if (targetX < focusX) {
                    targetX = focusX;
                }
            } else {
                targetX += followSpeed;
                if (targetX > focusX) {
                    targetX = focusX;
                }
            }
            if (focusY < targetY) {
                targetY -= followSpeed;
                if (targetY < focusY) {
                    targetY = focusY;
                }
            } else {
                targetY += followSpeed;
                if (targetY > focusY) {
                    targetY = focusY;
                }
            }
            if (!keepDistance) {
                targetX = focusX;
                targetY = focusY;
            }
            // On arrival the lock ends, a cameraTarget of 0 or more is run through addLabelById
            // and then set to 0, and following ends if the focus was the player.
            if (targetX == focusX && targetY == focusY) {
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
        int centreX = targetX;
        int centreY = targetY;
        int halfSpan = halfViewW << 10;
        // Clamping keeps half a screen between the centre and each scroll bound.
        if (centreX < Anim.minScrollX + halfSpan) {
            centreX = Anim.minScrollX + halfSpan;
        }
        if (centreX > Anim.maxScrollX - halfSpan) {
            centreX = Anim.maxScrollX - halfSpan;
        }
        lockedX = centreX;
        cameraY = centreY;
        // viewLeft and viewRight reach 20000 units past each screen edge; spawnGroup and dropItems
        // place objects relative to them.
        viewLeft = centreX - halfSpan - 20000;
        viewRight = centreX + halfSpan + 20000;
        // Adding 512 before the shift rounds to the nearest pixel.
        int pixelX = centreX + 512 >> 10;
        int pixelY = centreY + 512 >> 10;
        // scrollX is clamped to the range viewWidth - mapWidthPx to 0. scrollY is held at or
        // below 0, and at exactly 0 while cameraBlocked.
        scrollX = (short) (halfViewW - pixelX);
        if (scrollX > 0) {
            scrollX = 0;
        } else if (scrollX < viewWidth - mapWidthPx) {
            scrollX = (short) (viewWidth - mapWidthPx);
        }
        scrollY = (short) (halfViewH - pixelY);
        if (scrollY > 0 || cameraBlocked) {
            scrollY = 0;
        }
    }

    /**
     * speed is in pixels per update and is stored in world units: 3 gives followSpeed 3072.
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
     * Bounds are in world units and feed updateCamera's clamp.
     */
    public final void setCameraBounds(final int minX, final int maxX) {
        Anim.minScrollX = minX;
        Anim.maxScrollX = maxX;
    }

    /**
     * Resets the scroll bounds to the whole map width and sets the target to the last clamped
     * centre, so the next camera update starts from where the view last was.
     */
    public final void lockCameraPos() {
        Anim.minScrollX = 0;
        Anim.maxScrollX = mapWidthPx << 10;
        targetX = lockedX;
        targetY = cameraY;
    }

    /**
     * Simulates two ropes from the train to the boats, each ten x,y points in 20 ints, point 0 at
     * the train and point 9 at a boat. Once trailBreaking is set, index 0 calls more than 70 ms of
     * trainBoss time apart advance trailStep and spawn a particle at that point of each rope;
     * after points 0 to 8 the boats are destroyed at step 9.
     */
    public final void stepRope(int index) {
        if (trailBreaking) {
            if (index == 0 && trainBoss.now - lastSpawnTime > 70L) {
                lastSpawnTime = trainBoss.now;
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
        trailPoints[0][0] = trainBoss.posX + 34816;
        trailPoints[0][1] = trainBoss.posY + trainBoss.height - 6144;
        trailPoints[1][0] = trainBoss.posX + 11264;
        trailPoints[1][1] = trainBoss.posY + trainBoss.height - 1024;
        // With focusSet the rope ends follow the boats; otherwise the boats are placed at the
        // stored rope ends.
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
        int xIndex = 2;
        // pull each inner point towards its two neighbours, damp and clamp its speed
        for (int i = 1; i < 9; i++) {
            int prevDx = points[i - 1 << 1] - points[xIndex];
            int prevDy = points[(i - 1 << 1) + 1] - points[xIndex + 1];
            int nextDx = points[i + 1 << 1] - points[i << 1];
            int nextDy = points[(i + 1 << 1) + 1] - points[xIndex + 1];
            int prevScale = Anim.inverseLength(prevDx, prevDy);
            int nextScale = Anim.inverseLength(nextDx, nextDy);
            int prevDirX = prevDx * prevScale >> 18;
            int prevDirY = prevDy * prevScale >> 18;
            int nextDirX = nextDx * nextScale >> 18;
            int nextDirY = nextDy * nextScale >> 18;
            // Each step adds 51 times the sum of the two neighbour directions, keeps 962/1024 of
            // the speed, about 94 percent, and clamps each component to 1200 units per update
            // either way. Only points 1 to 8 move; the ends are set above.
            velocities[xIndex] += 51 * (prevDirX + nextDirX);
            velocities[xIndex + 1] += 51 * (prevDirY + nextDirY);
            velocities[xIndex] = velocities[xIndex] * 962 >> 10;
            velocities[xIndex + 1] = velocities[xIndex + 1] * 962 >> 10;
            if (velocities[xIndex] > 1200) {
                velocities[xIndex] = 1200;
            }
            if (velocities[xIndex] < -1200) {
                velocities[xIndex] = -1200;
            }
            if (velocities[xIndex + 1] > 1200) {
                velocities[xIndex + 1] = 1200;
            }
            if (velocities[xIndex + 1] < -1200) {
                velocities[xIndex + 1] = -1200;
            }
            points[xIndex] += velocities[xIndex];
            points[xIndex + 1] += velocities[xIndex + 1];
            xIndex += 2;
        }
    }

    /**
     * Lays both ropes out straight to the left of their train anchors, one step of (viewWidth
     * << 8) / 10 apart; width 240 gives 6144, which is 6 px. The boats start at each rope's last
     * point.
     */
    public final void initTrail() {
        Anim.rand(15000);
        Anim.rand(15000);
        trailPoints = new int[2][20];
        trailVelocities = new int[2][20];
        int leftX = trainBoss.posX + 34816;
        int leftY = trainBoss.posY + trainBoss.height - 6144;
        int step = (viewWidth << 8) / 10;
        for (int i = 0; i < 10; i++) {
            trailPoints[0][i << 1] = leftX;
            trailPoints[0][(i << 1) + 1] = leftY;
            leftX -= step;
        }
        int rightX = trainBoss.posX + 11264;
        int rightY = trainBoss.posY + trainBoss.height - 1024;
        for (int i = 0; i < 10; i++) {
            trailPoints[1][i << 1] = rightX;
            trailPoints[1][(i << 1) + 1] = rightY;
            rightX -= step;
        }
        // Both boats join pickups on side 1.
        leftBoat = new Unit(null, null, (byte) 14, (byte) 0, trailPoints[0][18], trailPoints[0][19], pickups);
        rightBoat = new Unit(null, null, (byte) 14, (byte) 0, trailPoints[1][18], trailPoints[1][19], pickups);
        leftBoat.side = 1;
        rightBoat.side = 1;
    }

    /**
     * cameraBlocked pins scrollY at 0; focusSet makes stepRope take the rope ends from the boats.
     */
    public final void lockCamera() {
        cameraBlocked = true;
        focusSet = true;
    }

    /**
     * Allocates the outer per-level tables for four levels, which readLevel indexes by levelIndex;
     * their inner arrays start null.
     */
    public static void initStatics() {
        nextScene = -1;
        mapData = new byte[4][];
        solidTiles = new boolean[4][];
        walkableTiles = new boolean[4][];
        breakableTiles = new boolean[4][];
    }

    /**
     * Resets the static game state and drops references to the level tables and the current level.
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
        captureLimits = null;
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

    /**
     * Set, the next scene switch goes to the next level's menu or, in mode 1, records the score;
     * clear, it takes the plain exit.
     */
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
    public static int[] captureLimits;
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
    /**
     * Set while a dialogue or a finished round waits; it stops live play.
     */
    public boolean waitingForInput;
    /**
     * True until the player first lands after loading.
     */
    public boolean waitingForPlayer = true;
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
     * Round states: 0 menu open, 1 live play, 2 entry transition, 3 losing transition, 4 finished,
     * 5 results menu.
     */
    public byte roundState = 2;
    /**
     * -1 hides the banner; otherwise the side paintHud announces.
     */
    public byte bannerSide = -1;
    private byte textLineKind;
    public byte pendingAction;
    public byte specialOwner = -1;
    public byte shotCooldown;
    private byte savedState;
    public byte savedWeapon;
    /**
     * Negative means no camera-arrival action.
     */
    private byte cameraTarget = -1;
    private byte mapDataRows;
    /**
     * Capped at 255 by update.
     */
    public short energy;
    public short health;
    public short bossAngle;
    public int viewWidth;
    public int viewHeight;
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
    /**
     * Camera step in world units; 1024 is one pixel per update.
     */
    private int followSpeed = 1024;
    /**
     * Side timers in milliseconds for slot 2; -1 in timeLeftA disables them.
     */
    private int timeLeftA;
    private int timeLeftB;
    public int scoreA;
    public int scoreB;
    public int spawnedCount;
    public int savedAmmo;
    public int targetIndex;
    public int capturesA;
    public int capturesB;
    private int frameDelta;
    private int pauseCounter;
    private int textPages;
    private int linesPerPage;
    private int pageIndex;
    public int bossMaxHealth;
    public int bossHealth;
    /**
     * -1 before the first break step.
     */
    private int trailStep = -1;
    public long gameTime;
    public long playTime;
    public long enemyTime;
    private long blinkStart;
    /**
     * -1 means no round timer.
     */
    private long levelTimer = -1L;
    public long bannerStart;
    private long lastSpawnTime;
    /**
     * Frame clock in ms, advanced by the full frame time.
     */
    private long clockMillis;
    private long lastSecondTick;
    private long fightStartTime;
    public String pendingText;
    public SceneNode enemyObjects = new SceneNode();
    public SceneNode effects = new SceneNode();
    public SceneNode playerShots = new SceneNode();
    public SceneNode enemyShots = new SceneNode();
    public SceneNode itemList = new SceneNode();
    private SceneNode pickups = new SceneNode();
    public SceneNode blasts = new SceneNode();
    public SceneNode shields = new SceneNode();
    public SceneNode playerList = new SceneNode();
    public SceneNode enemyList = new SceneNode();
    /**
     * Spawn entries of kinds 1 and 2, sorted by left edge.
     */
    private SceneNode visibleObjects = new SceneNode();
    /**
     * Entered kind 1 entries waiting for the player to leave their box.
     */
    private SceneNode removedObjects = new SceneNode();
    /**
     * Nodes queued to run at the start of the next update.
     */
    private SceneNode pendingAdd = new SceneNode();
    private SceneNode pendingRemove = new SceneNode();
    public SceneNode waypointList = new SceneNode();
    /**
     * Spawn points of side 0, and below of side 1, for pickSpawn.
     */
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
    public Anim standA;
    public Anim standB;
    public Unit player;
    public Unit cannon;
    public Unit guard;
    public Unit leftBoat;
    public Unit rightBoat;
    public Unit trainBoss;
    public int bossBaseY;
    private byte[] tileKeys;
    private byte[] tileValues;
    /**
     * Indexed [column][row], row 0 at the bottom; -1 is empty.
     */
    public byte[][] tileGrid;
    public byte[] solidMask;
    public byte[] slotTypes;
    /**
     * Per column, the bounds of its hill span as built at the end of readLevel.
     */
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
    /**
     * Every segment, with rootRegion first.
     */
    public SceneNode[] corridors;
    public Unit[] fleet;
    private Sprite[] spriteSet;
    public static Sprite mainSprite;
    public Anim[] spawnedActors;
    /**
     * Walkable segments per row in column order.
     */
    private SceneNode[][] rowSegments;
    /**
     * Off-diagonal pairs read by readLevel.
     */
    public byte[][][] linkMatrix;
}
