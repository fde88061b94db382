/*
 * Runs one actor of the game world: a hero steered by keys (kind 0), an AI hero (kind 3), an
 * ordinary enemy (kind 2) or a boss (kind 4). The constructors pick the kind and load speed,
 * range, health and weapon from the Anim tables. Each frame update() advances the timed mode
 * effect and the death and respawn states, then builds an action key mask. The mask comes from the
 * keys, from the rule tables in computeFlags, from the path and target logic in decideAction and
 * evaluateMove, from the boss patterns in updateAi, or from a scripted walk. It then moves the
 * unit and runs the firing cycle in updateAnimation, tryFire and fireShot. The static flags buffer
 * is shared scratch space for computeFlags, and paint() draws the player's HUD plus muzzle and
 * beam effects.
 */
import javax.microedition.lcdui.Graphics;

public final class Unit extends Anim {
    /**
     * Static copies of the values the player's HUD showed last frame; paint compares against them,
     * and initStatics seeds them with -1 so the first frame always counts as a change.
     */
    private static long lastTotal;
    private static int lastHealthLevel;
    private static int lastWeapon;
    private static int lastLives;
    /**
     * When false, paint skips the muzzle flash and spark drawing; turret type 5 clears it while
     * its frame is below 2.
     */
    private boolean canMove = true;
    /**
     * While true, update searches this unit's own team for the nearest other member and stores it
     * in blocker; the member found gets it switched off, so the two stay paired.
     */
    public boolean searchAlly = true;
    private boolean flipped;
    /**
     * For ordinary enemies this holds the wish to fire; computeFlags reports it as bit 0x20 and a
     * matching rule can clear it. Boss patterns reuse it as the flag that the boss is within 48000
     * of its goal offset.
     */
    private boolean hitWall;
    private boolean hasEnemy;
    /**
     * Set while carrying a flag in the capture mode; it cuts ground speed to 30/32 and makes
     * paintOverlay draw the flag.
     */
    public boolean slowed;
    /**
     * True while an enemy is inside a chase window; lastChaseTime marks the window's start.
     */
    private boolean lingering;
    public boolean autoMove;
    public boolean hasCompanion;
    private boolean hasJitter = true;
    private boolean trailFlame;
    private boolean autoFire;
    /**
     * Set after a shot from a weapon without autoFire and cleared once the fire key is released,
     * so such weapons need one press per burst.
     */
    private boolean stalled;
    private boolean glow;
    /**
     * Table row index: the constructor's unit type minus 3. Values 7 and up are bosses.
     */
    public byte type;
    /**
     * For heroes 0 is alive and normal, 1 falling after death, 2 lying dead, 3 airborne after a
     * hit, 4 finished. For enemies it selects the row of the stat tables.
     */
    public byte state;
    /**
     * Timed effect selector set by reset(): any non-zero value runs the phase, heading and alpha
     * timers in update, and respawn uses 2.
     */
    public byte mode;
    /**
     * Fade level from 0 to 20 driven by the mode timer in update.
     */
    public byte alpha;
    public byte phase;
    private byte retargetDelay;
    /**
     * Boss pattern step; -1 is the death fall in updateAi, and 0, 1 and 2 are the attack patterns.
     */
    public byte bossPhase;
    /**
     * Counter whose meaning depends on the boss type: steps left in a pattern, a strafing column,
     * or a one-shot fire guard.
     */
    public byte stepCounter;
    /**
     * State of the multi-stance enemies (types 4 and 5); for type 5, nextStance holds the stance
     * to switch to once the stance timer expires.
     */
    public byte stance;
    private byte nextStance;
    public byte walkEvent;
    /**
     * Role: 0 key-driven hero, 2 table-driven enemy, 3 AI hero, 4 boss.
     */
    public byte kind = 0;
    public byte weaponIndex = 0;
    private byte spawnDelay = 0;
    /**
     * Firing cycle step run by updateAnimation: 0 ready, 1 wind-up, 2 firing the burst, 3
     * cool-down.
     */
    public byte attackPhase = 0;
    /**
     * Muzzle offset in pixels from the sprite edge the unit faces; fireShot and paint add jitter
     * to it.
     */
    private byte muzzleX;
    private byte muzzleY;
    /**
     * Angle in degrees, stepped by 10 every 30 ms while a mode effect runs, kept in 0..359.
     */
    public short heading;
    /**
     * Ground speed in fixed point with 10 fraction bits. The boss and flyer code uses it as the
     * current horizontal velocity instead.
     */
    public int velocityX;
    /**
     * Jump impulse for grounded units. Flyers use it as vertical velocity, and walker types 0 and
     * 1 use it as the milliseconds between walk steps.
     */
    public int velocityY;
    public int livesLeft;
    /**
     * Distances in fixed point: chaseRange limits the enemy search in update and attackRange marks
     * an enemy as close enough to fire at.
     */
    private int chaseRange;
    private int attackRange;
    /**
     * Read by the enemy chase timer in update as milliseconds, not as coordinates: minX is how
     * long a chase window lasts and maxX the pause before the next one.
     */
    private int minX;
    private int maxX;
    /**
     * Position of the nearest enemy found in update's search, with targetDist its distance;
     * findNearestUnit also writes targetDist.
     */
    private int targetX;
    private int targetY;
    private int targetDist;
    /**
     * Distance to blocker, the nearest teammate, written by both members of the pair.
     */
    private int ownDist;
    /**
     * Boss facing, 2 or 5, copied into dir each frame. The AI hero in slot 2 stores its fire bit
     * here to reuse during retargetDelay frames.
     */
    private int direction;
    /**
     * Reused by bosses: a random hover offset in types 7 to 9, a pattern duration in ms for the
     * train boss, and a pattern index for type 11.
     */
    private int respawnTimer;
    /**
     * Step added to drawOffset by the bobbing walkers; it flips sign at -8 and -16.
     */
    private int bobStep = -1;
    /**
     * Fight budget of the AI hero in mode 1: negative values are a cool-down in which canFight is
     * false.
     */
    private int patience;
    /**
     * Jump latch: zeroed on take-off and set back to 1 when on the ground, and evaluateMove only
     * asks for a jump while it is positive.
     */
    private int moveSign = 1;
    public int walkTargetX;
    private int jitterRangeX;
    private int jitterRangeY;
    private int jitterX;
    private int jitterY;
    /**
     * Shots left; -1 means unlimited, and 0 makes the firing cycle drop back to weapon 0.
     */
    public int ammo = -1;
    private int respawnAmmo = -1;
    /**
     * Frame of the beam or flame effect for weapons 8 to 17 and 19, or -1 when no effect is
     * playing.
     */
    private int animFrame = -1;
    public long lastHitTime;
    private long lastMoveTime;
    private long lastTurnTime;
    private long lastSwapTime;
    private long lastChaseTime;
    private long stateTime;
    private long bobTime;
    private long stanceTime;
    /**
     * Firing cycle timings in ms, loaded by setWeapon: reloadDuration is the wind-up of step 1,
     * meleeDelay the gap between burst shots, idleDelay the cool-down and actionDelay the wait
     * before a new burst.
     */
    private long reloadDuration;
    private long meleeDelay;
    private long idleDelay;
    private long actionDelay;
    private long animStartTime;
    /**
     * Shots per burst; remainingAmmo counts down within the current burst.
     */
    private long maxAmmo = 1L;
    private long remainingAmmo;
    private long lastFireTime;
    public SceneNode owner;
    public SceneNode enemyOwner;
    private SceneNode spawnPoint;
    /**
     * Nearest teammate from update's ally search; computeFlags uses it to tell which of two units
     * going the same way is in front.
     */
    public Unit blocker;
    private Unit nearestEnemy;
    /**
     * Follow and fallback are always the pair primaryTarget and secondaryTarget, in one order or
     * the other; setFollowTarget keeps that so.
     */
    private Unit followTarget;
    private Unit fallbackTarget;
    public Unit primaryTarget;
    public Unit secondaryTarget;
    public Unit pairedUnit;
    public Anim pursuitTarget;
    private Anim currentTarget;
    private Anim moveTarget;
    public Anim companion;
    /**
     * Shared scratch buffer of situation flags at indexes 1 to 34, refilled by computeFlags before
     * each use; index 0 is never read.
     */
    private static boolean[] flags;
    /**
     * Sprite set and per-weapon index tables for the muzzle flash: each table holds one index for
     * facing right and one for facing left.
     */
    private Sprite[] muzzleSprites;
    private byte[] idleAnim;
    private byte[] walkAnim;
    private byte[] attackAnim;
    private byte[] currentAnim;
    /**
     * Shot spread for the type 8 boss, chosen on each pass; 3 means a five-shot volley.
     */
    private int squadSize = -1;
    private boolean firstPass = true;
    private long lastSpawnTime;
    /**
     * Approximate time spent outside the view by drifting enemies, counted as 50 per frame.
     */
    private long offscreenTime = 0L;

    static {
        Static.regClass(1);
        // Allocates the flags buffer before any unit can run computeFlags.
        initStatics();
    }

    /**
     * Starts or ends a timed mode effect. The three timers are backdated by 100 ms so the effect
     * starts counting as if it began 100 ms earlier, and resetting world state first clears any
     * running special.
     */
    public final void reset(byte mode) {
        Anim.world.resetState();
        this.mode = mode;
        long start = DeviceInfo.totalTime - 100L;
        lastSwapTime = start;
        lastTurnTime = start;
        lastMoveTime = start;
        phase = 0;
        alpha = 1;
    }

    /**
     * Builds a table-driven enemy or a boss from a unit type, where the type minus 3 is the row
     * used in all Anim tables. x and y are fixed point and are shifted down 10 bits for setPose.
     * The unit joins the given team list and side 1.
     */
    public Unit(SceneNode owner, SceneNode enemyOwner, byte unitType, byte state, int x, int y, SceneNode team) {
        kind = 2;
        byte index = (byte) (unitType - 3);
        type = index;
        this.state = state;
        this.owner = owner;
        this.enemyOwner = enemyOwner;
        this.team = team;
        team.addChild(this, null);
        side = 1;
        // Rows 7 and up are bosses, set up in full here; they return before the generic table code
        // below and are driven by updateAi.
        if (type >= 7) {
            kind = 4;
            switch (type) {
                case 7:
                    sprites = Sprite.frames[106];
                    frozen = false;
                    flying = true;
                    active = false;
                    canMove = true;
                    glow = true;
                    velocityY = 0;
                    velocityX = 0;
                    hurtDuration = 230L;
                    frameDelay = 70L;
                    direction = 2;
                    setPose((byte) 12, x >> 10, y >> 10, sprites[0].width, sprites[0].height, true);
                    maxHealth = 3000;
                    health = 3000;
                    points = 1000;
                    muzzleX = -48;
                    muzzleY = 39;
                    setWeapon((byte) 17, -1);
                    stepCounter = -1;
                    break;
                case 8:
                    sprites = Sprite.frames[107];
                    frozen = false;
                    flying = true;
                    active = false;
                    canMove = true;
                    glow = true;
                    velocityY = 0;
                    velocityX = 0;
                    hurtDuration = 230L;
                    frameDelay = 70L;
                    direction = 2;
                    setPose((byte) 12, x >> 10, y >> 10, sprites[0].width, sprites[0].height, true);
                    maxHealth = 3000;
                    health = 3000;
                    points = 1000;
                    muzzleX = -48;
                    muzzleY = 39;
                    setWeapon((byte) 2, -1);
                    stepCounter = -1;
                    break;
                case 9:
                    sprites = Sprite.frames[122];
                    frozen = false;
                    flying = true;
                    active = false;
                    canMove = true;
                    glow = true;
                    velocityY = 0;
                    velocityX = 0;
                    hurtDuration = 230L;
                    frameDelay = 70L;
                    direction = 2;
                    setPose((byte) 12, x >> 10, y >> 10, sprites[0].width, sprites[0].height, true);
                    maxHealth = 3000;
                    health = 3000;
                    points = 1000;
                    muzzleX = 0;
                    muzzleY = 23;
                    setWeapon((byte) 18, -1);
                    stepCounter = -1;
                    break;
                case 10:
                    sprites = Sprite.frames[121];
                    frozen = false;
                    flying = false;
                    active = false;
                    canMove = false;
                    glow = false;
                    velocityY = 0;
                    velocityX = 0;
                    hurtDuration = 230L;
                    frameDelay = 170L;
                    setPose((byte) 12, x >> 10, y >> 10, sprites[0].width, sprites[0].height, true);
                    points = 500;
                    maxHealth = 3000;
                    health = 3000;
                    stepCounter = -1;
                    // The type 10 boss registers itself with the world, which bobs it around
                    // bossBaseY in update and steps its ropes each frame.
                    Anim.world.trainBoss = this;
                    Anim.world.bossBaseY = posY;
                    Anim.world.initTrail();
                    setWeapon((byte) 6, -1);
                    break;
                case 11:
                    frozen = false;
                    flying = false;
                    active = false;
                    canMove = true;
                    glow = true;
                    velocityY = 0;
                    velocityX = 0;
                    setPose((byte) 12, x >> 10, y >> 10, 24, 26, true);
                    // Type 11 sits against the right edge of the world, with its bottom 94 pixels
                    // above the map height; the shift binds after the subtraction.
                    posX = Anim.worldWidth - width;
                    posY = (Anim.world.mapHeightPx - 94 << 10) - height;
                    points = 150;
                    // A health of -1 is also used for idle AI heroes in update; for type 11 it is
                    // set together with a zero-check-free maxHealth.
                    maxHealth = -1;
                    health = -1;
                    stepCounter = -1;
                    muzzleX = -12;
                    muzzleY = 13;
                    setWeapon((byte) 16, -1);
                    // For type 11 this field holds a pattern index drawn from the length of
                    // bossPatterns rather than a time.
                    respawnTimer = Anim.rand(Anim.bossPatterns.length);
                    break;
                default:
                    break;
            }
            // Records which of the five bosses is active as 0 to 4.
            Anim.world.bossType = type - 7;
            return;
        }
        // Flying when the flag entry shifted right once equals 1, that is for entry values 2 and
        // 3.
        flying = Anim.unitFlags[index] >> 1 == 1;
        solid = true;
        // unitSizes holds width and height pairs per row; the width loses 3 pixels. Both are
        // overwritten from the sprite size at the end of the constructor.
        setPose((byte) 5, x >> 10, y >> 10, Anim.unitSizes[index << 1] - 3, Anim.unitSizes[(index << 1) + 1], false);
        frozen = false;
        muzzleX = Anim.muzzleOffsets[index << 1];
        muzzleY = Anim.muzzleOffsets[(index << 1) + 1];
        // Columns of unitStats for this row and state: 0 weapon, 1 ground speed, 2 jump or
        // vertical speed, 3 same-region-only search, 4 AI rule set. unitRanges gives chase range,
        // attack range, the two timer thresholds and health.
        velocityX = Anim.unitStats[index][state][1] << 10;
        velocityY = Anim.unitStats[index][state][2] << 10;
        flipped = Anim.unitStats[index][state][3] == 1;
        chaseRange = Anim.unitRanges[index][state][0] << 10;
        attackRange = Anim.unitRanges[index][state][1] << 10;
        minX = Anim.unitRanges[index][state][2];
        maxX = Anim.unitRanges[index][state][3];
        health = maxHealth = Anim.unitRanges[index][state][4];
        setWeapon(Anim.unitStats[index][state][0], -1);
        // Starts moving toward the player: speedX is +1 when the player is to the right and -1
        // otherwise.
        if (Anim.world.player != null) {
            if (posX < Anim.world.player.posX) {
                speedX = 1;
            } else {
                speedX = -1;
            }
        }
        switch (type) {
            case 0:
            case 1:
                points = 200;
                setSequence((byte) 8);
                canMove = false;
                hurtDuration = 250L;
                sprites = Sprite.frames[type == 1 ? 100 : 104];
                frame = 2;
                drawOffset = -12;
                glow = false;
                trailFlame = false;
                // For the walkers velocityY becomes a step interval: with a table value of 5, 5120
                // * 20 >> 10 gives 100 ms between walk steps.
                velocityY = velocityY * 20 >> 10;
                break;
            case 2:
                frozen = true;
                sprites = Sprite.frames[105];
                setSequence((byte) 9);
                animSeq = animSeqs[0];
                seqIndex = 0;
                frameDelay = 70L;
                break;
            case 3:
                frozen = true;
                sprites = Sprite.frames[102];
                setSequence((byte) 10);
                animSeq = animSeqs[0];
                seqIndex = 0;
                frameDelay = 70L;
                break;
            case 4:
                frozen = true;
                setSequence((byte) 19);
                canMove = false;
                hurtDuration = 150L;
                sprites = Sprite.frames[67];
                stance = 2;
                frameDelay = 80L;
                break;
            case 5:
                active = false;
                passThrough = true;
                sprites = Sprite.frames[103];
                hurtDuration = 150L;
                // Lifts the unit by 2048, two pixels in fixed point.
                posY -= 2048;
                canMove = false;
                frameDelay = 120L;
                break;
            case 6:
                points = 200;
                active = false;
                passThrough = true;
                canMove = false;
                hurtDuration = 250L;
                sprites = Sprite.frames[type == 6 ? 101 : 100];
                glow = false;
                trailFlame = false;
                velocityY = 0;
                velocityX = 0;
                hurtDuration = 230L;
                frameDelay = 70L;
                break;
            default:
                break;
        }
        // Overrides the sizes given to setPose with the first sprite frame converted to fixed
        // point, so collision follows the art.
        width = sprites[0].width << 10;
        height = sprites[0].height << 10;
        halfWidth = width >> 1;
    }

    /**
     * Builds an AI hero of kind 3 on the player list (side 0) or the enemy list (side 1). The
     * maximum chase range lets update's enemy search accept any opponent at any distance.
     */
    public Unit(int x, int y, byte heroId, boolean friendly) {
        kind = 3;
        if (friendly) {
            side = 0;
            initUnit((byte) 1, x, y, Anim.world.playerList, heroId);
        } else {
            side = 1;
            initUnit((byte) 1, x, y, Anim.world.enemyList, heroId);
        }
        chaseRange = Integer.MAX_VALUE;
        searchAlly = true;
    }

    /**
     * Builds the key-driven hero (kind 0) on side 0 in the given team.
     */
    public Unit(byte variant, int x, int y, SceneNode team, byte heroId) {
        this.kind = 0;
        side = 0;
        initUnit((byte) 1, x, y, team, heroId);
    }

    // Evaluates the situation flags against the unit's rule table and returns a key mask
    private int computeFlags() {
        int leftWeight = 0;
        int rightWeight = 0;
        int stayWeight = 0;
        int jumpWeight = 0;
        // The current region supplies the span of tile columns the unit stands on: region.posX is
        // the first column and delay the count, so end is inclusive.
        updateRegion();
        int start;
        int end = (start = region.posX) + region.delay - 1;
        // Both are the column of the unit's centre; 24576 is one 24-pixel tile in fixed point.
        int leftCol = (posX + halfWidth) / 24576;
        int rightCol = (posX + halfWidth) / 24576;
        int tileX = posX / 24576;
        int tileY = posY / 24576;
        // Region 0 means no mapped region, so the bounds come from the hill tables for this
        // column, with the left bound clamped at 0.
        if (region.count == 0) {
            start = Anim.world.hillLeft[tileX];
            end = Anim.world.hillRight[tileX];
            if (start < 0) {
                start = 0;
            }
        }
        // Flags 1 to 13 describe the unit itself: horizontal direction, wall contact, standing on
        // either end column, health under 30, hurt, off the region map, wish to fire, and having
        // an enemy.
        flags[1] = speedX < 0;
        flags[2] = speedX > 0;
        flags[3] = speedX == 0;
        flags[4] = touchingWall;
        flags[5] = Anim.abs(leftCol - start) <= 0;
        flags[6] = Anim.abs(rightCol - end) <= 0;
        flags[7] = leftCol == start;
        flags[8] = rightCol == end;
        flags[9] = health < 30;
        flags[10] = hurt;
        flags[11] = region.count == 0;
        flags[12] = this.hitWall;
        flags[13] = hasEnemy;
        // Flags 14 to 27 describe the enemy found by update's last search; without one they are
        // all cleared so stale values from another unit cannot match.
        if (hasEnemy) {
            Unit enemy = this.nearestEnemy;
            int enemyX = targetX;
            int enemyY = targetY;
            int enemyDist = targetDist;
            flags[14] = enemy.health < 30;
            flags[15] = enemy.speedX < 0;
            flags[16] = enemy.speedX > 0;
            flags[17] = enemy.attackPhase == 2;
            flags[18] = enemy.touchingWall;
            flags[19] = enemy.hurt;
            flags[20] = enemyX <= posX;
            flags[21] = enemyX >= posX;
            flags[22] = enemyY > posY;
            flags[23] = enemyY < posY;
            flags[24] = enemy.region.count == region.count;
            flags[25] = enemyDist < attackRange;
            flags[26] = enemyDist < attackRange / 2;
            flags[27] = enemy.region.count == 0;
        } else {
            for (int i = 14; i <= 27; i++) {
                flags[i] = false;
            }
        }
        // Flags 28 and 29 are facing left (dir 2) and facing right (dir 5).
        flags[28] = dir == 2;
        flags[29] = dir == 5;
        int leftMargin = 0;
        int rightMargin = 0;
        // When the unit faces an enemy on its left, the right view edge test in flag 30 moves
        // 20000 inward, and the mirrored case widens the left edge test in flag 31, so a unit
        // chasing off-screen gets flagged sooner.
        if (flags[28] && flags[20]) {
            leftMargin = 20000;
        } else if (flags[29] && flags[21]) {
            rightMargin = 20000;
        }
        flags[30] = posX > Anim.world.viewRight - leftMargin;
        flags[31] = posX + width < Anim.world.viewLeft + rightMargin;
        flags[32] = false;
        // Flag 32 reports a slope ahead. The tile at the unit's top-left cell is used if solid,
        // otherwise the neighbour on the facing side. Facing left, solidMask values 4 to 6 count;
        // facing right, 1 to 3.
        if (onGround) {
            byte tile;
            if ((tile = Anim.world.tileGrid[tileX][tileY]) == -1 || !Anim.world.tileIsSolid[tile]) {
                int nextX;
                if ((nextX = tileX + (flags[28] ? -1 : 1)) < 0) {
                    nextX = 0;
                }
                tile = Anim.world.tileGrid[nextX][tileY];
            }
            if (tile != -1 && Anim.world.tileIsSolid[tile]) {
                if (flags[28]) {
                    byte slope = Anim.world.solidMask[tile];
                    flags[32] = slope >= 4 && slope <= 6;
                } else {
                    byte slope = Anim.world.solidMask[tile];
                    flags[32] = slope > 0 && slope <= 3;
                }
            }
        }
        // Flags 33 and 34 are cleared before the blocker test so only one can be set.
        for (int i = 34; i >= 33; i--) {
            flags[i] = false;
        }
        // With a teammate within half a body width heading the same way, flag 33 means this unit
        // is the one in front and flag 34 the one behind; facing left, the greater posX is in
        // front.
        if (blocker != null && ownDist <= halfWidth && blocker.dir == dir) {
            if (dir == 2) {
                if (posX > blocker.posX) {
                    flags[33] = true;
                } else {
                    flags[34] = true;
                }
            } else if (posX < blocker.posX) {
                flags[33] = true;
            } else {
                flags[34] = true;
            }
        }
        // Each rule is a list of signed flag indexes: a positive entry needs that flag true and a
        // negative one needs it false, while a null list always matches. Matching rules add their
        // weights for left, right, stay and jump, and weight 4 equal to 1 cancels the fire wish.
        byte ruleSet = Anim.unitStats[type][state][4];
        byte[][] conditions = Anim.aiConditions[ruleSet];
        short[][] weights = Anim.aiWeights[ruleSet];
        int length = conditions.length;
        for (int rule = 0; rule < length; rule++) {
            boolean match = true;
            if (conditions[rule] != null) {
                int count = conditions[rule].length;
                for (int c = 0; c < count && match; c++) {
                    byte condition = conditions[rule][c];
                    if (condition > 0) {
                        match &= flags[condition];
                    } else {
                        match &= !flags[-condition];
                    }
                }
            }
            if (match) {
                leftWeight += weights[rule][0];
                rightWeight += weights[rule][1];
                stayWeight += weights[rule][2];
                jumpWeight += weights[rule][3];
                if (weights[rule][4] == 1) {
                    flags[12] = false;
                    this.hitWall = false;
                }
            }
        }
        // Builds the key mask: 32 fire, 2 jump, 0x10 right when right beats both left and stay, 8
        // left otherwise when left beats stay. With left 3, right 5 and stay 4 the result is
        // right; with left 5, right 5 and stay 4 the tie goes to left.
        int result = this.hitWall ? 32 : 0;
        if (jumpWeight > 0) {
            result |= 2;
        }
        if (leftWeight < rightWeight) {
            if (rightWeight > stayWeight) {
                result |= 0x10;
            }
        } else if (leftWeight > stayWeight) {
            result |= 8;
        }
        return result;
    }

    /**
     * Chooses whom the AI hero follows. A null target picks secondaryTarget unless the partner
     * already follows it, and primaryTarget otherwise. The fallback becomes the other of the two:
     * if primary is A, secondary is B and the partner follows B, this unit follows A and falls
     * back to B.
     */
    public final void setFollowTarget(Unit target) {
        Unit pairedFollow = null;
        if (pairedUnit != null) {
            pairedFollow = pairedUnit.followTarget;
        }
        if (target == null) {
            if (pairedFollow != secondaryTarget && secondaryTarget != null) {
                this.followTarget = secondaryTarget;
            } else {
                this.followTarget = primaryTarget;
            }
        } else {
            this.followTarget = target;
        }
        if (this.followTarget == primaryTarget) {
            fallbackTarget = secondaryTarget;
            return;
        }
        fallbackTarget = primaryTarget;
    }

    /**
     * Returns the nearest unit of the opposing list in the same region and within 133120 (130
     * pixels), or null. It leaves that distance in targetDist, which stays at Integer.MAX_VALUE
     * when nothing qualifies.
     */
    private Anim findNearestUnit() {
        Unit nearest = null;
        updateRegion();
        int regionIndex = region.count;
        // The opposing list is whichever of the two team lists this unit is not on.
        SceneNode node = (team == Anim.world.playerList ? Anim.world.enemyList : Anim.world.playerList).next;
        targetDist = Integer.MAX_VALUE;
        while (node != null) {
            Unit other = (Unit) node.target;
            node = node.next;
            int distance;
            if (other.region.count == regionIndex && (distance = Anim.dist(other.posX - posX, other.posY - posY)) < targetDist && distance <= 133120) {
                targetDist = distance;
                nearest = other;
            }
        }
        return nearest;
    }

    /**
     * Picks the nearest pickup on the item list, skipping items with health -2 and items that have
     * no region. Items whose frame is below 5 get a priority from itemPriority; one is skipped
     * when the partner holds a lower weapon index than the best priority so far and the item's
     * priority exceeds the partner's.
     */
    private Anim findTarget() {
        SceneNode node = Anim.world.itemList.next;
        Anim best = null;
        int bestDist = Integer.MAX_VALUE;
        byte bestPriority = this.weaponIndex;
        boolean special = mode == 5000;
        byte pairedPriority = 15;
        boolean pairedSpecial = true;
        if (pairedUnit != null) {
            pairedPriority = pairedUnit.weaponIndex;
            pairedSpecial = pairedUnit.mode == 5000;
        }
        while (node != null) {
            Anim item = (Anim) node.target;
            node = node.next;
            int distance = Anim.dist(item.posX - posX, item.posY - posY);
            // An item's frame doubles as its kind; frames 5 and up keep the raw value as priority.
            byte priority = item.frame;
            if (item.health != -2 && distance < bestDist) {
                if (priority >= 5) {
                    if (special && !pairedSpecial) {
                        continue;
                    }
                } else {
                    priority = Anim.itemPriority[priority];
                    if (pairedPriority < bestPriority && priority > pairedPriority) {
                        continue;
                    }
                }
                bestDist = distance;
                best = item;
                bestPriority = priority;
            }
        }
        if (best != null && best.region != null) {
            return best;
        }
        return null;
    }

    /**
     * Returns the key mask for the AI hero's default behaviour: fight the followed target, grab a
     * pickup when weak, switch targets, or wander between random waypoints. canFight false, as
     * during a patience cool-down, forbids fighting. Items come from findTarget and moves from
     * evaluateMove.
     */
    private int decideAction(boolean canFight) {
        Anim item = findTarget();
        Anim pairedPursuit = null;
        Unit pairedFollow = null;
        if (pairedUnit != null) {
            pairedFollow = pairedUnit.followTarget;
            pairedPursuit = pairedUnit.pursuitTarget;
        }
        int followDist = Anim.distance(this, followTarget);
        int fallbackDist = Integer.MAX_VALUE;
        if (fallbackTarget != null) {
            fallbackDist = Anim.distance(this, fallbackTarget);
        }
        // Fighting needs the target within 130 pixels, in the same region, and either airborne or
        // with a posY no greater than this unit's.
        boolean fight = (followDist < 133120 && region.count == followTarget.region.count
                && (!followTarget.onGround || posY >= followTarget.posY)) & canFight;
        if (fight) {
            // A target in mode 2, the timed state that respawn starts, is left alone; an armed
            // unit that is itself in mode 2 fights regardless.
            if (followTarget.mode == 2) {
                fight = false;
            }
            if (mode == 2 && weaponIndex > 0) {
                fight = true;
            }
        }
        // Below a quarter of maximum health the unit heads for the nearest pickup, unless the
        // partner is already after the same one.
        boolean lowHealth = health < maxHealth / 4;
        if (fight && lowHealth && item != null && item != pairedPursuit) {
            pursuitTarget = item;
            return evaluateMove(item, false);
        }
        if (!fight) {
            // When not fighting, the fallback becomes the target if it is within 512000, or if the
            // partner already follows the current target and the fallback is nearer.
            if (fallbackDist < 512000) {
                setFollowTarget(fallbackTarget);
            } else if (pairedFollow == followTarget && fallbackDist < followDist) {
                setFollowTarget(fallbackTarget);
            }
        } else if (fight) {
            if (followDist < 133120) {
                // The first frame in range starts the chase window; lastChaseTime drives the 5 s
                // and 10 s checks further down.
                if (!lingering) {
                    lingering = true;
                    lastChaseTime = now;
                }
                // Faces the target: dir 5 when the target is to the right, 2 when it is to the
                // left.
                if (posX < followTarget.posX) {
                    dir = 5;
                } else {
                    dir = 2;
                }
                // A semi-automatic weapon that has just fired sends no keys until its stall clears
                // on trigger release.
                if (stalled && !autoFire) {
                    return 0;
                }
                return 32;
            }
            if (followDist > 5120) {
                return evaluateMove(followTarget, true);
            }
        }
        // pick a random waypoint once the current one is reached
        int count;
        // Takes a new waypoint when none is set or the current one is within 13000. The loop
        // decrements before each pick, so a skip of 3 ends on the third node, and skips of 0 and 1
        // both end on the first.
        if ((spawnPoint == null || Anim.dist(posX - spawnPoint.posX, posY - spawnPoint.posY) < 13000)
                && (count = Anim.world.waypointList.count) > 0) {
            int skip = Anim.rand(count);
            SceneNode node = Anim.world.waypointList.next;
            do {
                skip--;
                spawnPoint = (SceneNode) node.target;
                node = node.next;
            } while (skip > 0);
        }
        // Between 5 s and 10 s after the chase window opened the unit goes after its pursuit
        // target; past 10 s the window restarts and it heads back to the followed target.
        if (now - lastChaseTime > 5000L) {
            if (now - lastChaseTime > 10000L) {
                lastChaseTime = now;
                return evaluateMove(followTarget, true);
            }
            if (pursuitTarget != null) {
                return evaluateMove(pursuitTarget, false);
            }
        }
        // Wraps the waypoint position in a temporary Anim with its region so evaluateMove can
        // treat it like any other destination.
        Anim waypoint;
        (waypoint = new Anim()).posX = spawnPoint.posX;
        waypoint.posY = spawnPoint.posY;
        waypoint.region = Anim.world.regionAt(waypoint.posX, waypoint.posY);
        return evaluateMove(waypoint, false);
    }

    /**
     * Returns a key mask (8 left, 0x10 right, 2 jump) that moves this unit one step closer to
     * dest. Inside one region it walks toward a window around dest's centre. Across regions it
     * follows the corridor stored in the world's link matrix. Both units' regions are refreshed
     * first so the region numbers are current.
     */
    private int evaluateMove(Anim dest, boolean wide) {
        updateRegion();
        dest.updateRegion();
        int left = 0;
        int right = 0;
        int jump = 0;
        int fromRegion = region.count;
        int toRegion = dest.region.count;
        int start;
        int end = (start = region.posX) + region.delay - 1;
        int col = (posX + halfWidth) / 24576;
        if (fromRegion == toRegion) {
            // The target window is dest's centre plus or minus 5120; wide adds 20480 on each side
            // so the unit keeps some distance.
            int lowX = dest.posX + dest.halfWidth - 5120;
            int highX = dest.posX + dest.halfWidth + 5120;
            if (wide) {
                lowX -= 20480;
                highX += 20480;
            }
            if (posX < lowX) {
                right = 1;
            } else if (posX <= highX) {
                // Well inside a wide window the unit backs away toward the nearer edge. With the
                // window C minus 25600 to C plus 25600 and posX at C plus 10000, the left term is
                // 40720 and the right term 10480, so it moves right, away from dest.
                if (wide && posX > lowX + 5120 && posX < highX - 5120) {
                    right = 0;
                    left = 0;
                    if (posX - lowX + 5120 > highX - 5120 - posX) {
                        right = 1;
                    } else {
                        left = 1;
                    }
                }
            } else {
                left = 1;
            }
            // Jumps when dest is moving down (speedY above 0) and this unit stands on the region's
            // first column, or on its last column while dest is airborne.
            if ((col == start || col == end && !dest.onGround) && dest.speedY > 0) {
                jump = 1;
            }
        } else {
            byte[] route;
            // route[0] is the corridor to use and route[1] how to take it: 0 and 1 walk toward the
            // corridor's start or end column, 2 and 3 walk left or right and jump at the region
            // edge, 4 stands under the corridor span and jumps.
            byte link = (route = Anim.world.linkMatrix[fromRegion][toRegion])[0];
            int linkStart;
            int linkEnd = (linkStart = Anim.world.corridors[link].posX) + Anim.world.corridors[link].delay - 1;
            // Corridor 0 gives no guidance, so the unit heads for the nearer end of its own
            // region: a column closer to the end moves right.
            if (link == 0) {
                if (col - start > end - col) {
                    right = 1;
                } else {
                    left = 1;
                }
            } else {
                switch (route[1]) {
                    case 0:
                        if (col > linkStart) {
                            left = 1;
                            break;
                        }
                        right = 1;
                        break;
                    case 1:
                        if (col < linkEnd) {
                            right = 1;
                            break;
                        }
                        left = 1;
                        break;
                    case 2:
                        if (col == start) {
                            jump = 1;
                        }
                        left = 1;
                        break;
                    case 3:
                        if (col == end) {
                            jump = 1;
                        }
                        right = 1;
                        break;
                    case 4:
                        if (col > linkStart) {
                            if (col < linkEnd) {
                                if (fromRegion == 0) {
                                    // From region 0 the jump is made only when the corridor row is
                                    // at most 98304 (four tiles) above posY; otherwise the unit
                                    // keeps walking the way it faces.
                                    if (Anim.world.corridors[link].posY * 24576 - posY <= 98304) {
                                        jump = 1;
                                    } else if (dir == 2) {
                                        left = 1;
                                    } else {
                                        right = 1;
                                    }
                                } else {
                                    jump = 1;
                                }
                            } else {
                                left = 1;
                            }
                        } else {
                            right = 1;
                        }
                        // Having picked a direction, the unit also jumps if its next step at
                        // ground speed would carry its centre past the region's edge column.
                        if (left != 0) {
                            if (posX + halfWidth - velocityX <= start * 24576) {
                                jump = 1;
                            }
                            break;
                        }
                        if (right != 0 && posX + halfWidth + velocityX >= end * 24576) {
                            jump = 1;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        int result = 0;
        if (left != 0) {
            result = 8;
        }
        if (right != 0) {
            result |= 0x10;
        }
        // A jump is asked for only while the jump latch is open, so a held request does not repeat
        // in the air.
        if (jump != 0 && moveSign > 0) {
            result |= 2;
        }
        return result;
    }

    // Boss behaviour: returns the key mask for this frame
    private int updateAi() {
        // Each pass computes one frame of the boss pattern. A pattern change continues the loop so
        // the new pattern takes effect in the same frame. Bosses 7, 8 and 9 return from inside the
        // loop, and the loop breaks for any other type to the timed pattern after it.
        while (true) {
            int accelY = 0;
            int gapY = 0;
            int gapX = Integer.MAX_VALUE;
            int goalX = 0;
            int goalY = 0;
            // Defaults for steering: per-frame acceleration of 75 horizontally and 50 vertically,
            // with speed capped at 2048 horizontally.
            int stepX = 75;
            int stepY = 50;
            boolean fire = false;
            int maxSpeedX = 2048;
            if (!Anim.world.bossActive) {
                return 0;
            }
            Anim player;
            if ((player = Anim.world.player) == null) {
                return 0;
            }
            // Pattern -1 is the defeated boss falling: it keeps a hurt frame until its tile row
            // reaches the column height under it, then plays a sound and removes itself. Until
            // then no keys are returned.
            if (bossPhase == -1) {
                active = true;
                Anim.world.trailBreaking = true;
                if (type == 9) {
                    if (direction == 2) {
                        frame = 1;
                    } else {
                        frame = 3;
                    }
                } else {
                    frame = 2;
                }
                if (posY / 24576 <= Anim.columnHeights[posX / 24576]) {
                    MenuScreen.controller.soundList[1].play();
                    active = false;
                    speedY = 0;
                    speedX = 0;
                    destroy();
                }
                setTarget(null);
                return 0;
            }
            // Type 11 is not steered here and sends no keys.
            if (type == 11) {
                return 0;
            }
            if (type == 9) {
                // Each frame the boss health is copied to the world for the boss bar.
                Anim.world.bossMaxHealth = maxHealth;
                Anim.world.bossHealth = health;
                // The playfield limits lie 20000 inside each view edge; the right one also allows
                // for the boss width.
                int leftLimit = Anim.world.viewLeft + 20000;
                int rightLimit = Anim.world.viewRight - 20000 - width;
                boolean overLeft = posX < leftLimit;
                boolean overRight = posX > rightLimit;
                // Pattern 2 is a swoop. While stepCounter is 0 the boss drops toward 15000 below
                // the player's level at the screen side; once it is within 48 pixels, stepCounter
                // becomes -1 and it crosses the screen at double acceleration. It turns and
                // restarts pattern 0 when it has passed the far limit by twice its width.
                if (bossPhase == 2) {
                    gapY = posY + (height >> 1) - player.posY + 15000;
                    stepX = 150;
                    stepY = 100;
                    if (stepCounter == 0) {
                        if (direction == 2) {
                            gapX = posX - (rightLimit - 40000 + width);
                            goalX = 10000;
                        } else {
                            gapX = posX + width - (leftLimit + 40000);
                            goalX = -10000;
                        }
                    } else {
                        stepX = 300;
                        maxSpeedX = 4096;
                        if (direction == 2) {
                            gapX = posX - (leftLimit - 2 * width - 40000);
                            goalX = 10000;
                        } else {
                            gapX = posX + width - (rightLimit + 2 * width + 40000);
                            goalX = -10000;
                        }
                        if (posX + 2 * width < leftLimit) {
                            direction = 5;
                            bossPhase = 0;
                            stepCounter = (byte) (Anim.rand(10) + 5);
                            setWeapon((byte) 18, -1);
                            continue;
                        }
                        if (posX - 2 * width > rightLimit) {
                            direction = 2;
                            bossPhase = 0;
                            stepCounter = (byte) (Anim.rand(10) + 5);
                            setWeapon((byte) 18, -1);
                            continue;
                        }
                    }
                    goalY = 49152;
                    if (Anim.abs(gapY) < 49152) {
                        stepCounter = -1;
                    }
                    fire = true;
                } else if (bossPhase == 1) {
                    if (stepCounter == 0) {
                        setWeapon((byte) 3, -1);
                        bossPhase = 2;
                        continue;
                    }
                    gapY = posY - 2 * Anim.world.cameraY;
                    if (direction == 2) {
                        gapX = posX - (rightLimit - 40000 + width);
                        goalX = 10000;
                    } else {
                        gapX = posX + width - (leftLimit + 40000);
                        goalX = -10000;
                    }
                    goalY = 49152;
                    if (hitWall) {
                        fire = true;
                    }
                } else if (bossPhase == 0) {
                    // Pattern 0 hovers ahead of the player. The first entry picks 5 to 14 steps
                    // and a horizontal gap of 20000 to 40000, taken from respawnTimer; outside the
                    // playfield limits the gap is forced so the boss steers back in.
                    if (stepCounter == -1) {
                        stepCounter = (byte) (Anim.rand(10) + 5);
                        respawnTimer = Anim.rand(20000) + 20000;
                    }
                    if (stepCounter == 0) {
                        bossPhase = 1;
                        stepCounter = (byte) (Anim.rand(3) + 3);
                        continue;
                    }
                    gapY = posY - player.posY;
                    if (direction == 2) {
                        gapX = posX - (player.posX + player.width);
                        goalX = respawnTimer;
                    } else {
                        gapX = posX + width - player.posX;
                        goalX = -respawnTimer;
                    }
                    goalY = 49152;
                    if (overLeft) {
                        gapX = -respawnTimer - 5000;
                    }
                    if (overRight) {
                        gapX = respawnTimer + 5000;
                    }
                    if (hitWall) {
                        fire = true;
                    }
                }
                // Steering picks an acceleration sign from the gap to the goal on each axis;
                // vertical speed is clamped to plus or minus 1024 and horizontal speed to
                // maxSpeedX.
                if (gapY < goalY) {
                    accelY = stepY;
                } else if (gapY > goalY) {
                    accelY = -stepY;
                }
                int accelX;
                if (gapX < goalX) {
                    accelX = stepX;
                } else {
                    accelX = -stepX;
                }
                // boost acceleration when the player is already behind
                if (accelX > 0 && player.posX > posX + width) {
                    accelX <<= 1;
                    maxSpeedX <<= 1;
                }
                if (accelX < 0 && player.posX + player.width < posX) {
                    accelX <<= 1;
                    maxSpeedX <<= 1;
                }
                velocityX += accelX;
                if (velocityX < -maxSpeedX) {
                    velocityX = -maxSpeedX;
                }
                if (velocityX > maxSpeedX) {
                    velocityX = maxSpeedX;
                }
                velocityY += accelY;
                if (velocityY < -1024) {
                    velocityY = -1024;
                }
                if (velocityY > 1024) {
                    velocityY = 1024;
                }
                // move is called as if grounded with the jump latch open.
                onGround = true;
                moveSign = 1;
                move(velocityX, velocityY);
                // Frames 0 to 2 are idle, firing and hurt facing left; facing right adds 3.
                if (hurt && now - hurtTime > hurtDuration) {
                    hurt = false;
                    frame = 0;
                } else if (hurt) {
                    frame = 2;
                } else if (attackPhase == 2 || attackPhase == 3) {
                    frame = 1;
                } else {
                    frame = 0;
                }
                if (direction == 5) {
                    frame += 3;
                }
                // Being within 48000 of the goal offset is stored in hitWall, which lets the next
                // frame fire in patterns 0 and 1.
                hitWall = Anim.dist(gapX, gapY) < 48000;
                dir = (byte) direction;
                if (fire) {
                    lastActionTime = now;
                    return 32;
                }
                return 0;
            }
            if (type == 7) {
                Anim.world.bossMaxHealth = maxHealth;
                Anim.world.bossHealth = health;
                int leftLimit = Anim.world.viewLeft + 20000;
                int rightLimit = Anim.world.viewRight - 20000 - width;
                boolean overLeft = posX < leftLimit;
                boolean overRight = posX > rightLimit;
                if (bossPhase == 2) {
                    // For boss 7 the swoop first repositions at the screen side while stepCounter
                    // is above 3, then dives and crosses as in the other bosses, returning to
                    // pattern 0 with weapon 17.
                    if (stepCounter > 3) {
                        gapY = posY - 2 * Anim.world.cameraY;
                        if (direction == 2) {
                            gapX = posX - (rightLimit - 40000 + width);
                            goalX = 10000;
                        } else {
                            gapX = posX + width - (leftLimit + 40000);
                            goalX = -10000;
                        }
                        goalY = 49152;
                    } else {
                        gapY = posY + (height >> 1) - player.posY + 15000;
                        stepX = 150;
                        stepY = 100;
                        if (stepCounter == 0) {
                            if (direction == 2) {
                                gapX = posX - (rightLimit - 40000 + width);
                                goalX = 10000;
                            } else {
                                gapX = posX + width - (leftLimit + 40000);
                                goalX = -10000;
                            }
                        } else {
                            stepX = 300;
                            maxSpeedX = 4096;
                            if (direction == 2) {
                                gapX = posX - (leftLimit - 2 * width - 40000);
                                goalX = 10000;
                            } else {
                                gapX = posX + width - (rightLimit + 2 * width + 40000);
                                goalX = -10000;
                            }
                            if (posX + 2 * width < leftLimit) {
                                direction = 5;
                                bossPhase = 0;
                                stepCounter = -1;
                                setWeapon((byte) 17, -1);
                                continue;
                            }
                            if (posX - width > rightLimit) {
                                direction = 2;
                                bossPhase = 0;
                                stepCounter = -1;
                                setWeapon((byte) 17, -1);
                                continue;
                            }
                        }
                        goalY = 49152;
                        if (Anim.abs(gapY) < 49152) {
                            stepCounter = -1;
                        }
                    }
                    fire = true;
                    stalled = false;
                } else if (bossPhase == 1) {
                    if (stepCounter == 0) {
                        setWeapon((byte) 6, -1);
                        bossPhase = 2;
                        stepCounter = (byte) (Anim.rand(3) + 5);
                        Anim.world.bossAttacking = false;
                        continue;
                    }
                    if (direction == 2) {
                        gapX = posX - halfWidth;
                        goalX = Anim.world.viewLeft + (Anim.world.screenWidth >> 1 << 10);
                    } else {
                        gapX = posX + width;
                        goalX = Anim.world.viewLeft + (Anim.world.screenWidth >> 1 << 10);
                    }
                    gapY = 0;
                    velocityY = 0;
                    accelY = 0;
                    if (Anim.abs(gapX - goalX) < 10000) {
                        Anim.world.bossAttacking = true;
                    }
                    if (Anim.world.bossAttacking) {
                        int column;
                        // The shot column walks with stepCounter: stepCounter 31 gives 31 >> 1 =
                        // 15, times 16 pixels, so 240 pixels right of the view's left edge. It is
                        // clamped to the last map column.
                        if ((column = (Anim.world.viewLeft + (stepCounter >> 1 << 4 << 10)) / 24576) >= Anim.world.mapCols) {
                            column = Anim.world.mapCols - 1;
                        }
                        // The shot lands on the row just below the column height, converted to
                        // pixels when passed to fireBullet.
                        int groundY = (Anim.columnHeights[column] + 1) * 24576;
                        Anim.fireBullet(this, Anim.world, Anim.bulletTypes[weaponIndex],
                                Anim.world.viewLeft + (stepCounter >> 1 << 4 << 10) >> 10, groundY >> 10, 0);
                    }
                } else if (bossPhase == 0) {
                    // In pattern 0 boss 7 turns to face the player's centre every frame.
                    if (posX + halfWidth < player.posX + player.halfWidth) {
                        direction = 5;
                    } else {
                        direction = 2;
                    }
                    if (stepCounter == -1) {
                        stepCounter = (byte) (Anim.rand(10) + 5);
                        respawnTimer = Anim.rand(20000) + 20000;
                    }
                    if (stepCounter == 0) {
                        bossPhase = 1;
                        setWeapon((byte) 3, -1);
                        // Pattern 1 gets 30 to 32 steps, one per strafing shot column.
                        stepCounter = (byte) (Anim.rand(3) + 30);
                        continue;
                    }
                    gapY = posY - player.posY;
                    if (direction == 2) {
                        gapX = posX - (player.posX + player.width);
                        goalX = respawnTimer;
                    } else {
                        gapX = posX + width - player.posX;
                        goalX = -respawnTimer;
                    }
                    goalY = 49152;
                    if (overLeft) {
                        gapX = -respawnTimer - 5000;
                    }
                    if (overRight) {
                        gapX = respawnTimer + 5000;
                    }
                    if (hitWall) {
                        fire = true;
                    }
                }
                if (gapY < goalY) {
                    accelY = stepY;
                } else if (gapY > goalY) {
                    accelY = -stepY;
                }
                int accelX;
                if (gapX < goalX) {
                    accelX = stepX;
                } else {
                    accelX = -stepX;
                }
                // boost acceleration when the player is already behind
                if (accelX > 0 && player.posX > posX + width) {
                    accelX <<= 1;
                    maxSpeedX <<= 1;
                }
                if (accelX < 0 && player.posX + player.width < posX) {
                    accelX <<= 1;
                    maxSpeedX <<= 1;
                }
                velocityX += accelX;
                if (velocityX < -maxSpeedX) {
                    velocityX = -maxSpeedX;
                }
                if (velocityX > maxSpeedX) {
                    velocityX = maxSpeedX;
                }
                velocityY += accelY;
                if (velocityY < -1024) {
                    velocityY = -1024;
                }
                if (velocityY > 1024) {
                    velocityY = 1024;
                }
                onGround = true;
                moveSign = 1;
                move(velocityX, velocityY);
                // Boss 7 uses nine frames per facing: idle 0, firing 1, the pattern 1 frames 3 and
                // 4, the swoop 7 and hurt 8. Facing right adds 9 and the exhaust particle moves to
                // the other side.
                frame = 0;
                if (hurt && now - hurtTime > hurtDuration) {
                    hurt = false;
                    if (bossPhase == 0) {
                        frame = 0;
                    } else if (bossPhase == 1) {
                        frame = 3;
                    }
                } else if (hurt) {
                    frame = 8;
                } else if (bossPhase == 2) {
                    frame = 7;
                } else if (attackPhase != 2 && attackPhase != 3) {
                    if (bossPhase == 0) {
                        frame = 0;
                    } else if (bossPhase == 1) {
                        frame = 3;
                        if (Anim.world.bossAttacking) {
                            frame = 4;
                        }
                    }
                } else if (bossPhase == 0) {
                    frame = 1;
                } else if (bossPhase == 1) {
                    frame = 4;
                }
                if (direction == 5) {
                    frame += 9;
                    Anim.emitParticle(Anim.world, (byte) 0, posX + halfWidth - 30000, posY + 17000, -3024, 2000, 2, 2, Anim.rand(254) + 1);
                } else {
                    Anim.emitParticle(Anim.world, (byte) 0, posX + halfWidth, posY + 17000, 3024, 2000, 2, 2, Anim.rand(254) + 1);
                }
                hitWall = Anim.dist(gapX, gapY) < 48000;
                dir = (byte) direction;
                // The contact timestamp is refreshed at most once every 100 ms while the player is
                // within 20000.
                if (Anim.distance(this, player) < 20000 && now - lastHitTime > 100L) {
                    lastHitTime = now;
                }
                if (fire) {
                    lastActionTime = now;
                    return 32;
                }
                return 0;
            }
            if (type != 8) {
                break;
            }
            Anim.world.bossMaxHealth = maxHealth;
            Anim.world.bossHealth = health;
            int leftLimit = Anim.world.viewLeft + 20000;
            int rightLimit = Anim.world.viewRight - 20000 - width;
            boolean overLeft = posX < leftLimit;
            boolean overRight = posX > rightLimit;
            // Boss 8's swoop approaches while stepCounter is 0 or 1 and crosses once it is -1. It
            // leaves when it is past the far limit by its width, and firstPass is set so the next
            // pass picks a new spread.
            if (bossPhase == 2) {
                gapY = posY + (height >> 1) - player.posY + 15000;
                stepX = 150;
                stepY = 100;
                if (stepCounter >= 0) {
                    if (direction == 2) {
                        gapX = posX - (rightLimit - 40000 + width);
                        goalX = 10000;
                    } else {
                        gapX = posX + width - (leftLimit + 40000);
                        goalX = -10000;
                    }
                } else {
                    stepX = 300;
                    maxSpeedX = 4096;
                    if (direction == 2) {
                        gapX = posX - (leftLimit - 2 * width - 40000);
                        goalX = 10000;
                    } else {
                        gapX = posX + width - (rightLimit + 2 * width + 40000);
                        goalX = -10000;
                    }
                    if (posX + 2 * halfWidth < leftLimit) {
                        direction = 5;
                        bossPhase = 0;
                        setWeapon((byte) 2, -1);
                        firstPass = true;
                        continue;
                    }
                    if (posX - 2 * halfWidth > rightLimit) {
                        direction = 2;
                        bossPhase = 0;
                        setWeapon((byte) 2, -1);
                        firstPass = true;
                        continue;
                    }
                }
                goalY = 49152;
                if (Anim.abs(gapY) < 49152) {
                    stepCounter = -1;
                }
                fire = true;
            } else if (bossPhase == 1) {
                if (stepCounter <= 0) {
                    setWeapon((byte) 6, -1);
                    bossPhase = 2;
                    stepCounter = (byte) Anim.rand(2);
                    continue;
                }
                gapY = posY - 2 * Anim.world.cameraY;
                if (direction == 2) {
                    gapX = posX - (rightLimit - 40000 + width);
                    goalX = 10000;
                } else {
                    gapX = posX + width - (leftLimit + 40000);
                    goalX = -10000;
                }
                goalY = 49152;
                if (hitWall) {
                    fire = true;
                }
                if (squadSize != 0 && squadSize != 3 && health > maxHealth / 3) {
                    stepCounter = 0;
                }
            } else if (bossPhase == 0) {
                // Pattern 0 of boss 8 starts with one or two steps and a random gap, and moves to
                // pattern 1 when its steps run out.
                if (stepCounter == -1) {
                    stepCounter = (byte) (Anim.rand(2) + 1);
                    respawnTimer = Anim.rand(20000) + 20000;
                }
                if (stepCounter <= 0) {
                    stepCounter = (byte) (Anim.rand(2) + 1);
                    bossPhase = 1;
                    setWeapon((byte) 6, -1);
                    firstPass = false;
                    continue;
                }
                gapY = posY - player.posY;
                if (direction == 2) {
                    gapX = posX - (player.posX + player.width);
                    goalX = respawnTimer;
                } else {
                    gapX = posX + width - player.posX;
                    goalX = -respawnTimer;
                }
                goalY = 49152;
                if (overLeft) {
                    gapX = -respawnTimer - 5000;
                }
                if (overRight) {
                    gapX = respawnTimer + 5000;
                }
                // When near its goal the boss fires instead of moving this frame. The first time
                // in a pass it chooses the spread: random while above a third of health, 3 below
                // that.
                if (hitWall) {
                    if (firstPass) {
                        if (health > maxHealth / 3) {
                            squadSize = Anim.rand(6) - 2;
                        } else {
                            squadSize = 3;
                        }
                        firstPass = false;
                    }
                    // A spread other than 3 fires one shot shifted by spread times 20 pixels
                    // across and 10 down. Spread 3 fires five shots at offsets -2 to 2, for
                    // example 40 pixels left and 20 up for the first one.
                    if (squadSize != 3) {
                        int offX = jitterX + muzzleX;
                        int offY = jitterY + muzzleY;
                        int shotX;
                        int shotDir;
                        if (dir == 2) {
                            shotX = -offX;
                            shotDir = 1;
                        } else {
                            shotX = (width >> 10) + offX;
                            shotDir = 0;
                        }
                        int bulletX = shotX + ((posX + halfWidth >> 10) + squadSize * 20);
                        int bulletY = offY + ((posY >> 10) + squadSize * 10);
                        Anim.fireBullet(this, Anim.world, Anim.bulletTypes[weaponIndex], bulletX, bulletY, shotDir);
                    } else {
                        for (int shot = -2; shot < squadSize; shot++) {
                            int offX = jitterX + muzzleX;
                            int offY = jitterY + muzzleY;
                            int shotX;
                            int shotDir;
                            if (dir == 2) {
                                shotX = -offX;
                                shotDir = 1;
                            } else {
                                shotX = (width >> 10) + offX;
                                shotDir = 0;
                            }
                            int bulletX = shotX + ((posX + halfWidth >> 10) + shot * 20);
                            int bulletY = offY + ((posY >> 10) + shot * 10);
                            Anim.fireBullet(this, Anim.world, Anim.bulletTypes[weaponIndex], bulletX, bulletY, shotDir);
                        }
                    }
                    return 0;
                }
            }
            if (gapY < goalY) {
                accelY = stepY;
            } else if (gapY > goalY) {
                accelY = -stepY;
            }
            int accelX;
            if (gapX < goalX) {
                accelX = stepX;
            } else {
                accelX = -stepX;
            }
            // boost acceleration when the player is already behind
            if (accelX > 0 && player.posX > posX + width) {
                accelX <<= 1;
                maxSpeedX <<= 1;
            }
            if (accelX < 0 && player.posX + player.width < posX) {
                accelX <<= 1;
                maxSpeedX <<= 1;
            }
            velocityX += accelX;
            if (velocityX < -maxSpeedX) {
                velocityX = -maxSpeedX;
            }
            if (velocityX > maxSpeedX) {
                velocityX = maxSpeedX;
            }
            velocityY += accelY;
            if (velocityY < -1024) {
                velocityY = -1024;
            }
            if (velocityY > 1024) {
                velocityY = 1024;
            }
            onGround = true;
            moveSign = 1;
            move(velocityX, velocityY);
            if (hurt && now - hurtTime > hurtDuration) {
                hurt = false;
                frame = 0;
            } else if (hurt) {
                frame = 2;
            } else if (attackPhase == 2 || attackPhase == 3) {
                frame = 1;
            } else {
                frame = 0;
            }
            if (direction == 5) {
                frame += 3;
            }
            hitWall = Anim.dist(gapX, gapY) < 48000;
            dir = (byte) direction;
            if (Anim.distance(this, player) < 20000 && now - lastHitTime > 100L) {
                lastHitTime = now;
            }
            if (fire) {
                lastActionTime = now;
                return 32;
            }
            return 0;
        }
        // Reached only for the train boss. It does not move here; it picks frames and switches
        // between timed patterns, with respawnTimer as the pattern length in ms.
        Anim.world.bossMaxHealth = maxHealth;
        Anim.world.bossHealth = health;
        dir = 2;
        // Frames 3 and 4 show a hit within hurtDuration, otherwise 0 or 5 depending on the
        // pattern; the hurt flag is cleared once its time has passed.
        if (hurt && now - hurtTime < hurtDuration) {
            if (bossPhase == 2) {
                frame = 4;
            } else {
                frame = 3;
            }
        } else {
            if (now - hurtTime > hurtDuration) {
                hurt = false;
            }
            if (bossPhase == 2) {
                frame = 5;
            } else {
                frame = 0;
            }
        }
        boolean switchPhase = false;
        // The pattern changes when its time runs out, or early on any frame where rand(100)
        // returns 50.
        if (now - lastActionTime > respawnTimer || Anim.rand(100) == 50) {
            lastActionTime = now;
            switchPhase = true;
        }
        // In patterns 1 and 2 the boss fires once, half way through the pattern's time;
        // stepCounter guards against firing again.
        if (bossPhase == 2) {
            if (now - lastActionTime > respawnTimer / 2 && stepCounter > 0) {
                stepCounter = 0;
                return 32;
            }
        } else if (bossPhase == 1 && now - lastActionTime > respawnTimer / 2 && stepCounter > 0) {
            stepCounter = 0;
            return 32;
        }
        // From pattern 0 the next pattern is 2 with weapon 6 when rand(3) gives 0, otherwise 1
        // with weapon 5; other patterns return to 0. The new length is random up to
        // phaseDurations, but never shorter than phaseMinDurations.
        if (switchPhase) {
            stepCounter = 1;
            if (bossPhase == 0) {
                if (Anim.rand(3) == 0) {
                    bossPhase = 2;
                    setWeapon((byte) 6, -1);
                } else {
                    bossPhase = 1;
                    setWeapon((byte) 5, -1);
                }
            } else {
                bossPhase = 0;
            }
            respawnTimer = Anim.rand(Anim.phaseDurations[bossPhase]);
            int minDuration = Anim.phaseMinDurations[bossPhase];
            if (respawnTimer < minDuration) {
                respawnTimer = minDuration;
            }
        } else if ((now - lastSpawnTime > 15000L || lastSpawnTime == 0L) && bossPhase == 0) {
            if (Anim.world.spawnedCount < 3) {
                int offsetY = Anim.rand(5) - 5;
                int offsetX = Anim.rand(5) - 4;
                new Unit(null, null, (byte) 5, (byte) 4, posX + offsetX * 20000, posY + offsetY * 10000, Anim.world.enemyList);
                Anim.world.spawnedCount++;
            } else {
                lastSpawnTime = now;
            }
        }
        return 0;
    }

    /**
     * The shared hero setup; the lives count is copied into livesLeft, which then counts this hero's
     * remaining lives.
     */
    private void initUnit(byte variant, int x, int y, SceneNode team, byte heroId) {
        this.team = team;
        this.heroId = heroId;
        // Health comes from the first of the four heroStats entries for this hero; difficulty -1
        // starts 100 below maximum.
        livesLeft = MenuScreen.playerLives;
        flying = true;
        solid = true;
        setPose((byte) 1, x, y, 23, 20, false);
        maxHealth = health = Anim.heroStats[4 * this.heroId];
        if (MenuScreen.difficulty == -1) {
            health = maxHealth - 100;
        }
        // dismount loads speeds, sprites, size and weapon, so heroId must be set before it runs.
        dismount();
        frozen = true;
        team.addChild(this, null);
        dir = 5;
    }

    /**
     * Runs one frame for this unit: timers of the mode effect, the death and respawn state
     * machine, the choice of an action key mask, then movement, companion handling, firing
     * animation and landing effects. Bits of the mask: 2 jump, 4 dismount, 8 left, 0x10 right,
     * 0x20 fire, 0x2000 special; -1 means stand still.
     */
    public final void update() {
        // Landing reopens the jump latch closed by the last take-off.
        if (moveSign == 0 && onGround) {
            moveSign = 1;
        }
        int speed = this.velocityX;
        if (slowed) {
            // A flag carrier moves at 30/32 of its speed: 3500 becomes 3281.
            speed = speed * 30 / 32;
        }
        // In the base-capture mode the player's currentTarget tracks the nearest spawned base each
        // frame, which AI heroes read through enemy.currentTarget.
        if (this == Anim.world.player && DeviceInfo.gameMode == 1 && MenuScreen.currentSlot == 2) {
            int best = Integer.MAX_VALUE;
            for (int i = 0; i < Anim.world.spawnedActors.length; i++) {
                Anim base = Anim.world.spawnedActors[i];
                int distance;
                if ((distance = Anim.distance(this, base)) < best) {
                    this.currentTarget = base;
                    best = distance;
                }
            }
        }
        // Mode effect timers: phase ticks every 100 ms, heading turns 10 degrees every 30 ms, and
        // alpha climbs to 20 during the first half before fading. With a 5000 ms duration and 3750
        // ms elapsed, alpha is (5000 - 3750) * 20 / 2500 = 10. After the full duration the mode
        // ends through reset(0).
        if (mode != 0) {
            long sinceMove = DeviceInfo.totalTime - lastMoveTime;
            long sinceTurn = DeviceInfo.totalTime - lastTurnTime;
            long sinceSwap = DeviceInfo.totalTime - lastSwapTime;
            long duration = 5000L;
            if (mode == 1) {
                duration = 10000L;
            }
            long half = duration >> 1;
            if (sinceSwap > 100L) {
                lastSwapTime = DeviceInfo.totalTime;
                phase++;
            }
            if (sinceTurn > 30L) {
                lastTurnTime = DeviceInfo.totalTime;
                heading = (short) ((heading + 10) % 360);
                if (sinceMove <= half) {
                    alpha++;
                    if (alpha > 20) {
                        alpha = 20;
                    }
                } else {
                    alpha = (byte) (int) ((duration - sinceMove) * 20L / half);
                }
            }
            if (sinceMove > duration) {
                reset((byte) 0);
            }
        }
        // Each side runs on its own world clock, so every time comparison below uses now.
        if (side == 0) {
            this.now = Anim.world.playTime;
        } else {
            this.now = Anim.world.enemyTime;
        }
        // While the world waits for input only scripted walkers act; the rest stand still,
        // animating in place during round state 5.
        if (Anim.world.waitingForInput && !autoMove) {
            if (Anim.world.roundState == 5) {
                updateAnimation(0);
                move(0, 0);
            }
            return;
        }
        // Heroes not in state 0 only fall or lie dead: state 3 falls until landing and returns to
        // 0, state 1 falls until landing and becomes 2 with the body frame.
        if (kind != 2 && kind != 4 && state != 0) {
            if (state == 3) {
                move(this.speedX, speedY);
                if (onGround) {
                    state = 0;
                }
            }
            if (state == 1) {
                move(this.speedX, speedY);
                if (onGround) {
                    state = 2;
                    seqIndex = 1;
                    frame = 1;
                    stateTime = this.now;
                    return;
                }
            } else if (state == 2 && this.now - stateTime > 1000L) {
                if (livesLeft == 0 && DeviceInfo.gameMode != 1) {
                    if (this == Anim.world.player && Anim.world.roundState != 3 && Anim.world.roundState != 0) {
                        if (PanelState.quickRestart) {
                            Anim.world.loseGame();
                            return;
                        }
                        MenuScreen.activeOverlay = MenuScreen.gameData;
                        Anim.world.exiting = !Anim.world.exiting;
                    }
                    return;
                }
                if (DeviceInfo.gameMode == 1) {
                    respawn();
                    SceneNode node = Anim.world.pickSpawn(side == 0);
                    posX = node.posX;
                    posY = node.posY;
                    if (dir == 2) {
                        posX -= 6144;
                    }
                    region = Anim.world.regionAt(posX + halfWidth, posY);
                    return;
                }
                // The guard and the cannon never respawn: both go to state 4, and the cannon's
                // death also ends the game.
                if (this == Anim.world.guard) {
                    state = 4;
                    return;
                }
                if (this == Anim.world.cannon) {
                    Anim.world.bossHealth = health = 0;
                    state = 4;
                    Anim.world.finishGame();
                    return;
                }
                // A normal death respawns the unit and costs a life unless the game is paused; the
                // player's count is mirrored in MenuScreen.
                respawn();
                if (!MenuScreen.paused) {
                    livesLeft--;
                    if (this == Anim.world.player) {
                        MenuScreen.playerLives--;
                    }
                }
                Anim.world.onPlayerDeath();
            }
            return;
        }
        int action = 0;
        boolean thinking;
        // Heroes think only in round state 1 and when not walking a script; enemies and bosses
        // also think in round states 3 and 5.
        if (kind != 2 && kind != 4) {
            thinking = !autoMove && Anim.world.roundState == 1;
        } else {
            thinking = Anim.world.roundState == 3 || Anim.world.roundState == 1 || Anim.world.roundState == 5;
        }
        if (thinking) {
            int decision;
            decide: {
                if (kind == 0) {
                    if (hurt && now - hurtTime > hurtDuration) {
                        hurt = false;
                    }
                    // The key-driven hero takes the raw key state, or nothing during round state
                    // 5.
                    decision = Anim.world.roundState == 5 ? 0 : GameCanvas.keyState;
                } else if (kind == 4) {
                    // The train boss bobs around its base height using two sine terms of the boss
                    // angle. Each of its ropes is stepped seven times per frame while the boat on
                    // that side is in state 2, 3 or 4, and once otherwise.
                    if (this == Anim.world.trainBoss) {
                        if (bossPhase != -1) {
                            Anim.world.bossAngle = (short) ((Anim.world.bossAngle + 1) % 360);
                            short angle = Anim.world.bossAngle;
                            posY = Anim.world.bossBaseY + 7 * (6 * Anim.sin(angle) + 10 * Anim.sin(angle * 3)) / 2;
                        }
                        int leftShots = 1;
                        int rightShots = 1;
                        if (Anim.world.leftBoat.state == 3 || Anim.world.leftBoat.state == 2 || Anim.world.leftBoat.state == 4) {
                            leftShots = 7;
                        }
                        if (Anim.world.rightBoat.state == 3 || Anim.world.rightBoat.state == 2 || Anim.world.rightBoat.state == 4) {
                            rightShots = 7;
                        }
                        for (int i = 0; i < leftShots; i++) {
                            Anim.world.stepRope(0);
                        }
                        for (int i = 0; i < rightShots; i++) {
                            Anim.world.stepRope(1);
                        }
                    }
                    decision = updateAi();
                } else if (region != null && Anim.world.player != null && Anim.world.player.region != null) {
                    if (kind == 3) {
                        // In multiplayer game mode the AI hero's plan depends on the game slot:
                        // slot 0 plain fighting, slot 2 taking bases, slot 1 capturing flags.
                        // Nothing is planned until the world is loaded.
                        if (DeviceInfo.gameMode == 1) {
                            if (!Anim.world.loaded) {
                                decision = 0;
                                break decide;
                            }
                            boolean canFight = patience >= 0;
                            int result = 0;
                            if (MenuScreen.currentSlot == 0) {
                                result = decideAction(canFight);
                            } else if (MenuScreen.currentSlot == 2) {
                                int baseResult;
                                // For 15 frames after a base decision the unit keeps moving to the
                                // same target, reusing the fire bit kept in direction, before
                                // looking again.
                                if (retargetDelay != 0) {
                                    retargetDelay--;
                                    baseResult = evaluateMove(moveTarget, false) | direction;
                                } else {
                                    updateRegion();
                                    Anim item = findTarget();
                                    int itemDist = Integer.MAX_VALUE;
                                    if (item != null) {
                                        item.updateRegion();
                                        itemDist = Anim.distance(this, item);
                                    }
                                    Unit enemy = (Unit) findNearestUnit();
                                    int enemyDist = Integer.MAX_VALUE;
                                    if (enemy != null) {
                                        enemyDist = Anim.distance(this, enemy);
                                        enemy.updateRegion();
                                    }
                                    // The fight test matches decideAction's: an enemy within 130
                                    // pixels, same region, airborne or not above, and patience
                                    // allowing.
                                    boolean fight = (enemyDist < 133120 && region.count == enemy.region.count
                                            && (!enemy.onGround || posY >= enemy.posY)) & canFight;
                                    boolean facingEnemy = false;
                                    if (fight) {
                                        boolean enemyRight = posX < enemy.posX;
                                        // Firing is asked for only when the unit already faces the
                                        // enemy, so it does not turn away from its route to shoot.
                                        facingEnemy = enemyRight && dir == 5 || !enemyRight && dir == 2;
                                    }
                                    if (stalled && !autoFire) {
                                        facingEnemy = false;
                                    }
                                    int fireFlag = facingEnemy ? 32 : 0;
                                    boolean lowHealth = health < maxHealth / 4;
                                    int bestDist = Integer.MAX_VALUE;
                                    Anim best = currentTarget;
                                    // Chooses a base not held by this unit's side: the nearest
                                    // one, but one the partner targets is left to the partner
                                    // unless the partner is below a quarter of health. The first
                                    // base seeds the choice when none is set.
                                    for (int i = 0; i < Anim.world.spawnedActors.length; i++) {
                                        Anim base = Anim.world.spawnedActors[i];
                                        int distance = Anim.distance(this, base);
                                        boolean pick = false;
                                        if (best == null) {
                                            best = base;
                                            bestDist = distance;
                                        }
                                        if (Anim.world.slotTypes[i] != side) {
                                            if (pairedUnit != null) {
                                                if (pairedUnit.currentTarget != base && distance < bestDist) {
                                                    pick = true;
                                                }
                                                if (pairedUnit.currentTarget == base && pairedUnit.health < pairedUnit.maxHealth / 4) {
                                                    pick = true;
                                                }
                                            } else if (distance < bestDist) {
                                                pick = true;
                                            }
                                        }
                                        if (pick) {
                                            best = base;
                                            bestDist = distance;
                                        }
                                    }
                                    currentTarget = best;
                                    byte baseIndex = currentTarget.baseIndex;
                                    int baseDist = Anim.distance(this, currentTarget);
                                    // Heading for a foreign base while healthy: a unit with weapon
                                    // 0 grabs a pickup nearer than the base; an armed unit goes
                                    // after an enemy that is 20000 nearer than the base and within
                                    // 40000 of its own base target; otherwise it goes to the base.
                                    if (Anim.world.slotTypes[baseIndex] != side && !lowHealth) {
                                        if (fight) {
                                            int dx;
                                            // An enemy up to 2000 to the right of posX, or
                                            // anywhere to the right, makes the unit face right;
                                            // one more than 2000 to the left makes it face left;
                                            // exactly 2000 keeps the facing.
                                            if ((dx = posX - enemy.posX) < 2000) {
                                                dir = 5;
                                            } else if (dx > 2000) {
                                                dir = 2;
                                            }
                                        }
                                        direction = fireFlag;
                                        retargetDelay = 15;
                                        if (weaponIndex == 0) {
                                            if (item != null && itemDist < baseDist) {
                                                moveTarget = item;
                                                baseResult = evaluateMove(item, false) | fireFlag;
                                            } else {
                                                moveTarget = currentTarget;
                                                baseResult = evaluateMove(currentTarget, false) | fireFlag;
                                            }
                                        } else if (enemy != null && baseDist > Anim.distance(this, enemy) + 20000
                                                && Anim.distance(enemy, enemy.currentTarget) < 40000) {
                                            moveTarget = enemy;
                                            baseResult = evaluateMove(enemy, true) | (fight ? 32 : 0);
                                        } else {
                                            int move = evaluateMove(currentTarget, false) | (fight ? 32 : 0);
                                            moveTarget = currentTarget;
                                            baseResult = move;
                                        }
                                    } else {
                                        // When the chosen base is already held, or health is low,
                                        // the default fighting behaviour takes over.
                                        baseResult = decideAction(canFight);
                                    }
                                }
                                result = baseResult;
                            } else if (MenuScreen.currentSlot == 1) {
                                int flagResult;
                                updateRegion();
                                Anim item;
                                if ((item = findTarget()) != null) {
                                    item.updateRegion();
                                }
                                Unit enemy = (Unit) findNearestUnit();
                                int enemyDist = Integer.MAX_VALUE;
                                if (enemy != null) {
                                    enemyDist = Anim.distance(this, enemy);
                                    enemy.updateRegion();
                                }
                                boolean fight = (enemyDist < 133120 && region.count == enemy.region.count
                                        && (!enemy.onGround || posY >= enemy.posY)) & canFight;
                                boolean facingEnemy = false;
                                if (fight) {
                                    boolean enemyRight = posX < enemy.posX;
                                    facingEnemy = enemyRight && dir == 5 || !enemyRight && dir == 2;
                                }
                                if (stalled && !autoFire) {
                                    facingEnemy = false;
                                }
                                int fireFlag = facingEnemy && (!stalled || autoFire) ? 32 : 0;
                                boolean lowHealth = health < maxHealth / 4;
                                // Carrier tests: slowed marks a unit holding a flag, so ourCarrier
                                // means this unit or its partner carries one, and theirCarrier
                                // means either opponent does.
                                boolean ourCarrier = slowed || pairedUnit != null && pairedUnit.slowed;
                                boolean theirCarrier = primaryTarget.slowed || secondaryTarget != null && secondaryTarget.slowed;
                                Anim ourFlag;
                                // A non-null flag object counts as a loose flag lying in the
                                // world; this side's own loose flag is recovered first.
                                boolean ourFlagLoose = (ourFlag = side == 0 ? Anim.world.flagA : Anim.world.flagB) != null;
                                Anim ownBase = side == 0 ? Anim.world.standA : Anim.world.standB;
                                Anim enemyBase = side == 0 ? Anim.world.standB : Anim.world.standA;
                                if (ourFlagLoose) {
                                    flagResult = evaluateMove(ourFlag, false) | fireFlag;
                                } else {
                                    Anim theirFlag;
                                    boolean theirFlagLoose;
                                    // The opponents' loose flag is taken by whichever of this unit
                                    // and its partner is nearer to it.
                                    if ((theirFlagLoose = (theirFlag = side == 0 ? Anim.world.flagB : Anim.world.flagA) != null)
                                            && (pairedUnit == null || Anim.distance(this, theirFlag) < Anim.distance(pairedUnit, theirFlag))) {
                                        flagResult = evaluateMove(theirFlag, false) | fireFlag;
                                    } else if (theirCarrier) {
                                        Unit carrier = primaryTarget.slowed ? primaryTarget : secondaryTarget;
                                        // When both sides carry a flag, a carrier that is healthy
                                        // and in a fight stands and shoots; otherwise it goes for
                                        // a pickup nearer than the enemy carrier, or hunts the
                                        // carrier.
                                        if (slowed) {
                                            if (fight && !lowHealth) {
                                                int dx = posX - enemy.posX;
                                                if (hurt) {
                                                    fireFlag |= 2;
                                                }
                                                if (dx < 2000) {
                                                    dir = 5;
                                                } else if (dx > 2000) {
                                                    dir = 2;
                                                }
                                                flagResult = fireFlag;
                                            } else {
                                                flagResult = item != null && Anim.distance(this, item) < Anim.distance(this, carrier)
                                                        ? evaluateMove(item, false) | fireFlag : evaluateMove(carrier, true) | fireFlag;
                                            }
                                        } else {
                                            // Without a partner a non-carrier heads for the enemy
                                            // base; with one it hunts the enemy carrier.
                                            flagResult = pairedUnit == null
                                                    && (pairedUnit == null || Anim.distance(this, carrier) >= Anim.distance(pairedUnit, carrier))
                                                    ? evaluateMove(enemyBase, false) | fireFlag : evaluateMove(carrier, true) | fireFlag;
                                        }
                                    } else if (ourCarrier) {
                                        // The carrier fights only with a better weapon than the
                                        // enemy and at good health, otherwise it runs home. A
                                        // non-carrier escorts a hurt partner or falls back to the
                                        // default behaviour.
                                        if (slowed) {
                                            if (hurt) {
                                                fireFlag |= 2;
                                            }
                                            if (fight && weaponIndex > enemy.weaponIndex && !lowHealth) {
                                                int dx;
                                                if ((dx = posX - enemy.posX) < 2000) {
                                                    dir = 5;
                                                } else if (dx > 2000) {
                                                    dir = 2;
                                                }
                                                flagResult = 32;
                                            } else {
                                                flagResult = evaluateMove(ownBase, false) | fireFlag;
                                            }
                                        } else {
                                            flagResult = pairedUnit != null && pairedUnit.hurt ? evaluateMove(pairedUnit, true) | fireFlag
                                                    : decideAction(canFight);
                                        }
                                    } else if (pairedUnit == null || Anim.distance(this, enemyBase) < Anim.distance(pairedUnit, enemyBase)) {
                                        if (item != null && Anim.distance(this, item) < Anim.distance(this, enemyBase)) {
                                            if (hurt) {
                                                fireFlag |= 2;
                                            }
                                            flagResult = evaluateMove(item, false) | fireFlag;
                                        } else if (!lowHealth) {
                                            if (hurt) {
                                                fireFlag |= 2;
                                            }
                                            if (fight && weaponIndex > enemy.weaponIndex) {
                                                int dx;
                                                if ((dx = posX - enemy.posX) < 2000) {
                                                    dir = 5;
                                                } else if (dx > 2000) {
                                                    dir = 2;
                                                }
                                                flagResult = 32;
                                            } else {
                                                flagResult = evaluateMove(enemyBase, false) | fireFlag;
                                            }
                                        } else {
                                            flagResult = decideAction(canFight);
                                        }
                                    } else {
                                        flagResult = decideAction(canFight);
                                    }
                                }
                                result = flagResult;
                            }
                            // Patience is spent by moving (70 per frame, floored at 0) and built
                            // up by standing or shooting (50 per frame). Above 3000 it flips
                            // negative and must climb back by 50 per frame, with fighting
                            // forbidden meanwhile: from 3050 that takes 61 frames.
                            if (patience < 0) {
                                patience += 50;
                                if (patience > 0) {
                                    patience = 0;
                                }
                            } else if (result != 32 && result != 0) {
                                patience -= 70;
                                if (patience < 0) {
                                    patience = 0;
                                }
                            } else {
                                patience += 50;
                                if (patience > 3000) {
                                    patience = -patience;
                                }
                            }
                            decision = result;
                            break decide;
                        }
                        // Outside multiplayer the AI hero uses fixed ranges and searches all
                        // regions.
                        chaseRange = 80000;
                        attackRange = 60000;
                        flipped = false;
                        searchAlly = false;
                        // An enemy-side AI hero acts only during the boss fight. While the guard
                        // is at full health it drops the guard to 1, fires and grabs it. Otherwise
                        // it sets up the fleet once, with the player in slot 0 and itself in slot
                        // 2, and fights the player with 500 health shown on the boss bar.
                        if (side == 1) {
                            if (Anim.world.bossActive) {
                                if (Anim.world.guard.health == Anim.world.guard.maxHealth) {
                                    Anim.world.guard.health = 1;
                                    fireShot();
                                    grab(Anim.world.guard);
                                    decision = 0;
                                    break decide;
                                }
                                if (Anim.world.fleet == null) {
                                    Anim.world.fleet = new Unit[4];
                                    Anim.world.fleet[0] = Anim.world.player;
                                    Anim.world.fleet[2] = this;
                                    followTarget = primaryTarget = Anim.world.player;
                                    setWeapon((byte) 1, -1);
                                    maxHealth = 500;
                                    health = 500;
                                }
                                Anim.world.bossMaxHealth = maxHealth;
                                Anim.world.bossHealth = health;
                                decision = decideAction(true);
                                break decide;
                            }
                            // Before the boss fight an enemy AI hero is inert, with -1 health.
                            health = -1;
                            maxHealth = -1;
                            decision = 0;
                            break decide;
                        }
                    }
                    // Generic search of the opposing list for the nearest unit within chaseRange.
                    // When flipped is set only the same region counts; the result fills targetX,
                    // targetY, targetDist and nearestEnemy.
                    hasEnemy = false;
                    hitWall = false;
                    long time = now;
                    int regionIndex = region.count;
                    SceneNode node = (team == Anim.world.playerList ? Anim.world.enemyList : Anim.world.playerList).next;
                    targetDist = Integer.MAX_VALUE;
                    while (node != null) {
                        Unit other = (Unit) node.target;
                        node = node.next;
                        int distance;
                        if (other.region != null && (!flipped || other.region.count == regionIndex)
                                && (distance = Anim.dist(other.posX - posX, other.posY - posY)) < targetDist && distance <= chaseRange) {
                            targetDist = distance;
                            targetX = other.posX;
                            targetY = other.posY;
                            nearestEnemy = other;
                            targetDist = distance;
                            hasEnemy = true;
                        }
                    }
                    // Pairs this unit with its nearest teammate: the partner stops its own search
                    // and takes this unit as its blocker at the same distance, so computeFlags can
                    // order the two.
                    if (searchAlly) {
                        SceneNode allyNode = team.next;
                        blocker = null;
                        ownDist = Integer.MAX_VALUE;
                        while (allyNode != null) {
                            Unit other = (Unit) allyNode.target;
                            allyNode = allyNode.next;
                            int distance;
                            if (other != this && (distance = Anim.dist(other.posX - posX, other.posY - posY)) < ownDist) {
                                ownDist = distance;
                                blocker = other;
                            }
                        }
                        if (blocker != null) {
                            blocker.searchAlly = false;
                            blocker.blocker = this;
                            blocker.ownDist = ownDist;
                        }
                    }
                    boolean enemyClose = hasEnemy && targetDist < attackRange;
                    // Kind 3 outside multiplayer: hitWall now means an enemy is within attack
                    // range.
                    if (kind == 3) {
                        hitWall = enemyClose;
                        updateRegion();
                        Anim player;
                        if ((player = Anim.world.player) != null && player.region != null && Anim.world.linkMatrix != null) {
                            int fireFlag = hitWall ? 32 : 0;
                            if (stalled && !autoFire) {
                                fireFlag = 0;
                            }
                            // With the player in the same region, in sight and not hurt, the unit
                            // guards near the player; otherwise it walks toward the player, firing
                            // if an enemy is close.
                            if (player.region.count == region.count && Anim.distance(this, player) <= sightRange && !player.hurt) {
                                if (hitWall) {
                                    if (targetX < posX) {
                                        dir = 2;
                                    } else {
                                        dir = 5;
                                    }
                                    // It fires standing at an enemy that is level or above; at one
                                    // below, it jumps while firing if the enemy is inactive or
                                    // itself is hurt.
                                    if (targetY <= posY) {
                                        decision = fireFlag;
                                        break decide;
                                    }
                                    if (!nearestEnemy.active || hurt) {
                                        decision = 2 | fireFlag;
                                        break decide;
                                    }
                                }
                                // Otherwise it looks for the nearest enemy object in its region
                                // within chaseRange, refreshing regions it has not got yet. On the
                                // same posY it closes in while firing until in attack range, then
                                // faces it and shoots.
                                SceneNode coverNode = Anim.world.enemyObjects.next;
                                Anim cover = null;
                                int coverDist = Integer.MAX_VALUE;
                                while (coverNode != null) {
                                    Anim obstacle = (Anim) coverNode.target;
                                    coverNode = coverNode.next;
                                    if (obstacle.region == null) {
                                        obstacle.updateRegion();
                                    }
                                    int distance;
                                    if (obstacle.region != null && obstacle.region.count == region.count
                                            && (distance = Anim.dist(obstacle.posX - posX, obstacle.posY - posY)) < coverDist
                                            && distance <= chaseRange) {
                                        coverDist = distance;
                                        cover = obstacle;
                                    }
                                }
                                if (cover != null && cover.posY == posY) {
                                    if (coverDist >= attackRange) {
                                        decision = stalled && !autoFire ? evaluateMove(cover, true) : evaluateMove(cover, true) | 0x20;
                                    } else {
                                        if (cover.posX < posX) {
                                            dir = 2;
                                        } else {
                                            dir = 5;
                                        }
                                        if (!stalled || autoFire) {
                                            decision = 32;
                                        } else {
                                            decision = 0;
                                        }
                                    }
                                } else {
                                    decision = 0;
                                }
                            } else {
                                decision = evaluateMove(player, false) | fireFlag;
                            }
                        } else {
                            decision = 0;
                        }
                    } else {
                        // Chase window for ordinary enemies: while lingering, the window lasts
                        // minX ms and keeps the fire wish on while an enemy is close. After a
                        // pause of maxX ms a new window opens if an enemy is close.
                        if (lingering) {
                            if (time - lastChaseTime > minX) {
                                lingering = false;
                                stateTime = time;
                            } else if (enemyClose) {
                                hitWall = true;
                            }
                        } else if (time - stateTime > maxX) {
                            lastChaseTime = time;
                            lingering = enemyClose;
                            hitWall = enemyClose;
                        }
                        switch (type) {
                            case 0:
                            case 1: {
                                byte[] walk = Anim.walkFrames;
                                // Walkers bob their drawing offset by one pixel every 70 ms
                                // between -8 and -16, reversing at each end.
                                if (time - bobTime > 70L) {
                                    bobTime = time;
                                    drawOffset += bobStep;
                                    if (drawOffset == -8) {
                                        bobStep = -1;
                                    } else if (drawOffset == -16) {
                                        bobStep = 1;
                                    }
                                }
                                int flagsResult = computeFlags();
                                // The walk sequence steps backward when the rules ask for left,
                                // forward otherwise.
                                int step = 1;
                                if ((flagsResult & 8) != 0) {
                                    step = -1;
                                }
                                // When the hurt time ends, the hurt frame is replaced by entry 6
                                // or 7 of walkFrames depending on which side the sequence was on;
                                // while hurt it holds entry 0 or 1. No keys are sent in either
                                // case.
                                if (hurt && time - hurtTime > hurtDuration) {
                                    hurt = false;
                                    if (seqIndex == walk[0]) {
                                        seqIndex = walk[6];
                                    } else {
                                        seqIndex = walk[7];
                                    }
                                    decision = 0;
                                    break;
                                }
                                if (hurt) {
                                    if (seqIndex <= walk[0]) {
                                        seqIndex = walk[0];
                                    } else {
                                        seqIndex = walk[1];
                                    }
                                    decision = 0;
                                    break;
                                }
                                // In the left range (up to walkFrames[3]) going left, or the right
                                // range (from walkFrames[8]) going right, the sequence advances
                                // every velocityY ms, wrapping inside walkFrames[2..3] or [8..9],
                                // and the rule keys are sent.
                                if (seqIndex <= walk[3] && step == -1) {
                                    if (time - lastActionTime >= velocityY) {
                                        lastActionTime = time;
                                        seqIndex += step;
                                        if (seqIndex < walk[2]) {
                                            seqIndex = walk[3];
                                        }
                                    }
                                    decision = flagsResult;
                                    break;
                                }
                                if (seqIndex >= walk[8] && step == 1) {
                                    if (time - lastActionTime >= velocityY) {
                                        lastActionTime = time;
                                        seqIndex += step;
                                        if (seqIndex > walk[9]) {
                                            seqIndex = walk[8];
                                        }
                                    }
                                    decision = flagsResult;
                                    break;
                                }
                                // For 100 ms after a hit wears off the walker retreats: left when
                                // the sequence is at or before walkFrames[0], right otherwise.
                                if (time - hurtTime <= hurtDuration + 100L) {
                                    decision = seqIndex <= walk[0] ? 8 : 16;
                                    break;
                                }
                                // Otherwise the sequence steps and wraps as above, but the two
                                // hurt frames are skipped by jumping to walkFrames[4] or [5]. No
                                // keys are sent, so the unit turns in place.
                                if (!hurt && time - lastActionTime >= velocityY) {
                                    lastActionTime = time;
                                    seqIndex += step;
                                    if (seqIndex < walk[2]) {
                                        seqIndex = walk[3];
                                    } else if (seqIndex > walk[9]) {
                                        seqIndex = walk[8];
                                    }
                                    if (seqIndex == walk[0] || seqIndex == walk[1]) {
                                        if (step == -1) {
                                            seqIndex = walk[4];
                                        } else {
                                            seqIndex = walk[5];
                                        }
                                    }
                                }
                                decision = 0;
                                break;
                            }
                            case 2:
                            case 3: {
                                // Drifters count roughly 50 per frame spent outside the view and
                                // remove themselves after 15000, about 300 frames.
                                if (posX >= Anim.world.viewLeft && posX <= Anim.world.viewRight) {
                                    offscreenTime = 0L;
                                } else {
                                    offscreenTime += 50L;
                                }
                                if (offscreenTime > 15000L) {
                                    destroy();
                                }
                                decision = computeFlags();
                                break;
                            }
                            case 4: {
                                int flagsResult = computeFlags();
                                boolean facingLeft = dir == 2;
                                boolean wantsFire = (flagsResult & 0x20) != 0;
                                boolean goLeft = (flagsResult & 8) != 0;
                                boolean goRight = (flagsResult & 0x10) != 0;
                                boolean moving = goLeft || goRight;
                                // Type 4 stances: 1 hit, 5 recovering, 2 standing, 3 firing, 4
                                // walking. A hit forces stance 1, and the next frame without it
                                // moves to stance 5 with the matching sequence.
                                if (hurt) {
                                    stance = 1;
                                    setSequence(facingLeft ? (byte) 11 : (byte) 12);
                                } else if (stance == 1) {
                                    stance = 5;
                                    setSequence(facingLeft ? (byte) 17 : (byte) 18);
                                }
                                switch (stance) {
                                    case 1:
                                        decision = 0;
                                        break;
                                    case 2:
                                        // Standing, the unit plays a turn sequence when told to
                                        // move away from its facing. A fire wish starts the firing
                                        // stance, which sends no keys.
                                        if (facingLeft && goRight) {
                                            setSequence((byte) 20);
                                        } else if (!facingLeft && goLeft) {
                                            setSequence((byte) 19);
                                        }
                                        if (wantsFire) {
                                            stance = 3;
                                            setSequence(facingLeft ? (byte) 13 : (byte) 14);
                                            decision = 0;
                                            break;
                                        }
                                        decision = flagsResult;
                                        break;
                                    case 3:
                                        decision = 0;
                                        break;
                                    case 4:
                                        decision = flagsResult;
                                        break;
                                    case 5:
                                        // Recovering ends as soon as the rules ask for movement,
                                        // with the walk sequence for that direction.
                                        if (moving) {
                                            setSequence(goLeft ? (byte) 15 : (byte) 16);
                                            stance = 4;
                                        }
                                        decision = flagsResult;
                                        break;
                                    default:
                                        decision = flagsResult;
                                        break;
                                }
                                break;
                            }
                            case 5:
                                // Type 5 cycles its stances 0, 1, 2, 3 and back to 0 through
                                // nextStance, one change each time stanceDurations for its state
                                // has passed. A fire wish keeps it in stance 2 aimed at the
                                // target; an empty search closes it.
                                if (stance == 1) {
                                    nextStance = 2;
                                }
                                if (stance == 3) {
                                    nextStance = 0;
                                }
                                if (hitWall) {
                                    if (stance != 2) {
                                        hitWall = false;
                                        if (stance == 0) {
                                            nextStance = 1;
                                        }
                                    } else {
                                        nextStance = 2;
                                        if (targetX < posX) {
                                            dir = 2;
                                        } else {
                                            dir = 5;
                                        }
                                        // Firing in stance 2 steps through frames 6 to 8; without
                                        // a fire wish it loops frames 2 to 5. Frame numbers for
                                        // facing right are kept 10 higher.
                                        if (lingering) {
                                            if (time - lastActionTime > frameDelay) {
                                                frame++;
                                                lastActionTime = time;
                                            }
                                            if (dir == 2) {
                                                if (frame < 6 || frame >= 9) {
                                                    frame = 6;
                                                }
                                            } else if (frame < 16 || frame >= 19) {
                                                frame = 6;
                                            }
                                        }
                                    }
                                } else if (stance == 2 && !hasEnemy) {
                                    nextStance = 3;
                                } else if (stance == 2) {
                                    if (time - lastActionTime > frameDelay) {
                                        frame++;
                                        lastActionTime = time;
                                    }
                                    if (dir == 2) {
                                        if (frame > 5) {
                                            frame = 2;
                                        }
                                    } else if (frame > 15) {
                                        frame = 2;
                                    }
                                }
                                if (time - stanceTime > Anim.stanceDurations[state]) {
                                    stanceTime = time;
                                    stance = nextStance;
                                }
                                if (hurt && now - hurtTime > hurtDuration) {
                                    hurt = false;
                                }
                                // Stances other than 2 show their own number as frame, except
                                // stance 3 which reuses frame 1; a hit during stance 2 shows frame
                                // 9. Frames 0 and 1 make the turret immovable and hide its muzzle.
                                if (stance == 3) {
                                    frame = 1;
                                } else if (stance != 2) {
                                    frame = stance;
                                }
                                if (hurt && stance == 2) {
                                    frame = 9;
                                }
                                canMove = frame >= 2;
                                if (dir == 5 && frame < 10) {
                                    frame += 10;
                                }
                                decision = hitWall ? 32 : 0;
                                break;
                            case 6: {
                                // Type 6 flies toward a point 49152 above the enemy's bottom edge
                                // and level with it, accelerating 100 vertically and 150
                                // horizontally until it is within 10000 and at that height.
                                int accelX = 0;
                                int accelY = 0;
                                int heightGap = 0;
                                int horizGap = Integer.MAX_VALUE;
                                if (hasEnemy) {
                                    int enemyBottom = nearestEnemy.posY + nearestEnemy.height;
                                    heightGap = posY - enemyBottom;
                                    horizGap = posX + halfWidth - (targetX + nearestEnemy.halfWidth);
                                    if (Anim.distance(this, nearestEnemy) > 10000 || heightGap != 49152) {
                                        if (heightGap < 49152) {
                                            accelY = 100;
                                        } else if (heightGap > 49152) {
                                            accelY = -100;
                                        }
                                        if (posX < nearestEnemy.posX) {
                                            accelX = 150;
                                            dir = 5;
                                        } else {
                                            accelX = -150;
                                            dir = 2;
                                        }
                                    }
                                }
                                boolean wasLeft = velocityX < 0;
                                velocityX += accelX;
                                if (velocityX < -2048) {
                                    velocityX = -2048;
                                }
                                if (velocityX > 2048) {
                                    velocityX = 2048;
                                }
                                velocityY += accelY;
                                if (velocityY < -1024) {
                                    velocityY = -1024;
                                }
                                if (velocityY > 1024) {
                                    velocityY = 1024;
                                }
                                // A puff appears on the side it leaves when the horizontal
                                // direction reverses, and now and then above it while it sinks.
                                if (wasLeft && velocityX > 0) {
                                    Anim.emitParticle(Anim.world, (byte) 2, posX, posY + (height >> 1), 0, 512, 0, 0, 255);
                                } else if (!wasLeft && velocityX < 0) {
                                    Anim.emitParticle(Anim.world, (byte) 2, posX + width, posY + (height >> 1), 0, 512, 0, 0, 255);
                                }
                                if (velocityY > 0 && Anim.randomInt(8) == 0) {
                                    Anim.emitParticle(Anim.world, (byte) 2, posX + halfWidth, posY - 1024, 0, 512, 0, 0, 255);
                                }
                                onGround = true;
                                moveSign = 1;
                                move(velocityX, velocityY);
                                // Frames 0 to 2 loop facing left and 5 to 7 facing right, every
                                // frameDelay ms; hurt shows 4, and right-facing frames below 5 get
                                // 5 added.
                                if (hurt && time - hurtTime > hurtDuration) {
                                    hurt = false;
                                    frame = 0;
                                } else if (hurt) {
                                    frame = 4;
                                } else if (time - lastActionTime > frameDelay) {
                                    lastActionTime = time;
                                    frame++;
                                    if (dir == 2) {
                                        if (frame > 2) {
                                            frame = 0;
                                        }
                                    } else if (frame < 5) {
                                        frame = 5;
                                    } else if (frame > 7) {
                                        frame = 0;
                                    }
                                }
                                if (dir == 5 && frame < 5) {
                                    frame += 5;
                                }
                                // It fires when more than 48 pixels above the enemy, the fire wish
                                // is set, and it is within 26000 horizontally.
                                decision = heightGap > 49152 && hitWall && Anim.abs(horizGap) < 26000 ? 32 : 0;
                                break;
                            }
                            default:
                                // Any other row sends -1, leaving the unit still.
                                decision = -1;
                                break;
                        }
                    }
                } else {
                    // Without regions for this unit or the player there is nothing to plan
                    // against, so only the region is refreshed.
                    updateRegion();
                    decision = -1;
                }
            }
            action = decision;
        } else if (autoMove && Anim.world.roundState != 2) {
            int step = speed;
            boolean arrived = false;
            if (posX > walkTargetX) {
                step = -speed;
                if (posX + step <= walkTargetX) {
                    arrived = true;
                }
            } else if (posX + step >= walkTargetX) {
                arrived = true;
            }
            if (step > 0) {
                action = 16;
            } else {
                action = 8;
            }
            if (arrived) {
                autoMove = false;
                Anim.world.addLabelById(walkEvent);
                walkEvent = -1;
            }
        }
        // -1 freezes the unit for this frame while keeping its animation running.
        if (action == -1) {
            updateAnimation(0);
            move(0, 0);
            return;
        }
        // Key 4 leaves the companion: the saved weapon returns, the companion becomes an active
        // object again, and the keys are cleared so the press is not handled twice.
        if (hasCompanion && (action & 4) != 0) {
            this.companion.drawOffset = 0;
            dismount();
            setWeapon(Anim.world.savedWeapon, Anim.world.savedAmmo);
            this.companion.mounted = true;
            this.companion.active = true;
            this.companion.lastActionTime = this.now;
            GameCanvas.keyState = 0;
        }
        boolean up = (action & 0x302) != 0;
        boolean left = (action & 0x108) != 0;
        boolean right = (action & 0x210) != 0;
        int oldSpeedX = this.speedX;
        // On the ground the keys set the speed directly and a jump uses velocityY as its impulse;
        // the latch closes on take-off and reopens once up is released.
        if (onGround) {
            // on ground: move, or jump up
            speedY = 0;
            if (left) {
                this.speedX = -speed;
            } else if (right) {
                this.speedX = speed;
            } else {
                this.speedX = 0;
            }
            if (up) {
                if (moveSign > 0) {
                    moveSign = 0;
                    speedY = velocityY;
                }
            } else {
                moveSign = 1;
                speedY = 0;
            }
        } else if (left) {
            // in the air: steer left or right
            if (this.speedX > -Anim.airAccel) {
                this.speedX -= Anim.airAccel;
                if (this.speedX < -Anim.airAccel) {
                    this.speedX = -Anim.airAccel;
                }
            }
        } else if (right && this.speedX < Anim.airAccel) {
            this.speedX += Anim.airAccel;
            if (this.speedX > Anim.airAccel) {
                this.speedX = Anim.airAccel;
            }
        }
        move(this.speedX, speedY);
        // The companion is drawn beside the rider, raised by the height of the current frame. Its
        // frame is 0 idle, 1 firing, 2 otherwise, with 4 added when facing left.
        if (hasCompanion) {
            if (dir == 5) {
                this.companion.posX = posX + 10048;
            } else {
                this.companion.posX = posX + 2048;
            }
            this.companion.posY = posY + (14 - Anim.frameHeights[animSeq[seqIndex]] << 10);
            this.companion.frame = 2;
            switch (attackPhase) {
                case 0:
                    if (!stalled) {
                        this.companion.frame = 0;
                    }
                    break;
                case 1:
                case 2:
                    this.companion.frame = 1;
                    break;
                default:
                    break;
            }
            // A damaged companion blinks faster as health drops: every 150 ms under 100, 70 ms
            // under 70 and 30 ms under 30, giving off smoke each time it toggles.
            if (this.companion.health < 100) {
                long blinkDelay = 150L;
                if (this.companion.health < 70) {
                    blinkDelay = 70L;
                }
                if (this.companion.health < 30) {
                    blinkDelay = 30L;
                }
                if (this.now - this.companion.blinkTime > blinkDelay) {
                    this.companion.blink = !this.companion.blink;
                    this.companion.blinkTime = this.now;
                    Anim.emitParticle(Anim.world, (byte) 2, posX + 4096, posY + 10000, this.speedX >> 1, 2048, 15, 15, 255);
                }
                if (this.companion.blink) {
                    this.companion.frame = 3;
                }
            }
            if (dir == 2) {
                this.companion.frame += 4;
            }
        }
        // dust when the player turns around on the ground
        if (kind == 0 && onGround && (oldSpeedX < 0 && this.speedX > 0 || oldSpeedX > 0 && this.speedX < 0)) {
            Anim.emitParticle(Anim.world, (byte) 2, posX - this.speedX + (dir == 2 ? halfWidth : halfWidth - 6144), posY, -this.speedX / 2, 2048, 1, 1, 255);
        }
        updateAnimation(action);
        // A landing while riding flashes a light at the trailing edge of the ride.
        if (hasCompanion && onGround && justLanded) {
            if (this.speedX > 0) {
                Anim.emitLight(Anim.world, posX, posY, 20, 40, 169, 131, 79, 0, 0, 0, 10);
                return;
            }
            Anim.emitLight(Anim.world, posX + width, posY, 20, 40, 169, 131, 79, 0, 0, 0, 10);
        }
    }

    /**
     * Brings a dead hero back: facing opposite its start direction, full health, flashing, off any
     * companion, weapon 0 (limited by respawnAmmo when that is non-zero), and in the timed mode 2.
     * An AI hero also picks its follow target again.
     */
    public final void respawn() {
        dir = startDir == 2 ? (byte) 5 : (byte) 2;
        animSeq = animSeqs[dir == 2 ? 0 : 1];
        seqIndex = 0;
        frozen = true;
        state = 0;
        health = maxHealth;
        flashing = true;
        if (respawnAmmo == 0) {
            setWeapon((byte) 0, -1);
        } else {
            setWeapon((byte) 0, respawnAmmo);
        }
        speedY = 0;
        speedX = 0;
        dismount();
        reset((byte) 2);
        if (this == Anim.world.player) {
            Anim.world.energy = 0;
        }
        if (kind == 3) {
            setFollowTarget(null);
        }
    }

    /**
     * Puts the hero on the companion ride: fixed speeds, the ride's sprite set and offsets, and
     * weapon 6 with 50 shots. The hero's weapon and ammo are saved in the world so the dismount in
     * update can restore them. The ride is 60 by 43 pixels.
     */
    public final void mountCompanion() {
        hasCompanion = true;
        halfWidth = width >> 1;
        velocityX = 3500;
        velocityY = 21000;
        frame = heroId;
        sprites = Sprite.frames[109];
        frameOffsets = Anim.mountOffsets;
        if (heroId == 2) {
            frameOffsets = Anim.mountOffsetsAlt;
        }
        // Writes the first offset entry into the shared table chosen above, so every user of that
        // table sees the change.
        frameOffsets[0][0] = 15;
        frameOffsets[0][1] = -20;
        setSequence((byte) 31);
        animSeq = animSeqs[1];
        seqIndex = 0;
        frameDelay = 70L;
        muzzleY = 27;
        Anim.world.savedWeapon = weaponIndex;
        Anim.world.savedAmmo = ammo;
        setWeapon((byte) 6, 50);
        width = 61440;
        height = 44032;
        halfWidth = width >> 1;
        drawOffset = 7;
    }

    /**
     * Restores the hero's own speed, sprites and size. The weapon comes from the saved player
     * weapon, or from a fixed pick when nextScene is set.
     */
    public final void dismount() {
        hasCompanion = false;
        // Speed and jump are the second and third of the four heroStats entries for this hero; the
        // sprite set is 12 plus heroId.
        velocityX = Anim.heroStats[4 * heroId + 1];
        velocityY = Anim.heroStats[4 * heroId + 2];
        halfWidth = width >> 1;
        frame = 0;
        int spriteSet = 12 + heroId;
        frameOffsets = Anim.heroOffsets;
        switch (heroId) {
            case 2:
                frameOffsets = Anim.heroOffsetsAlt;
                break;
            default:
                break;
        }
        extraFrames = null;
        sprites = Sprite.frames[spriteSet];
        setSequence((byte) 32);
        animSeq = animSeqs[1];
        seqIndex = 0;
        frameDelay = 70L;
        muzzleY = 22;
        // Hero size of 47 by 46 pixels in fixed point.
        width = 48128;
        height = 47104;
        halfWidth = width >> 1;
        drawOffset = 0;
        if (DeviceInfo.nextScene == -1) {
            setWeapon(Anim.playerWeapon, Anim.playerAmmo);
            return;
        }
        setWeapon((byte) (1 + DeviceInfo.nextScene), -1);
    }

    /**
     * Anything on layer 1 never collides with this unit. A unit on layer 1 tests a plain box that
     * reaches 8192 further down, and turret type 5 collides only while out of stance 0.
     */
    public final boolean collidesWith(Anim other) {
        if (other.layerType == 1) {
            return false;
        }
        if (layerType == 1) {
            if (other.left < posX + width && other.right > posX && other.top < posY + height + 8192 && other.bottom > posY) {
                return true;
            }
            return false;
        }
        switch (type) {
            case 0:
            case 1:
                return super.collidesWith(other);
            case 4:
                return super.collidesWith(other);
            case 5:
                if (stance != 0) {
                    return super.collidesWith(other);
                }
                return false;
            default:
                return super.collidesWith(other);
        }
    }

    /**
     * Draws extras on top of the sprite: the flag held by a carrier in slot 1, or for the train
     * boss a white line from the top of the screen to the middle of its sprite.
     */
    public final void paintOverlay(Graphics graphics, int x, int y) {
        if (layerType == 1 && MenuScreen.currentSlot == 1) {
            if (slowed) {
                // carried flag
                byte flagFrame = 0;
                if (side == 1) {
                    flagFrame = 1;
                }
                boolean facingRight;
                if (facingRight = dir == 5) {
                    flagFrame += 2;
                }
                byte seqFrame = animSeq[seqIndex];
                Sprite[] flagSprites = Sprite.frames[36];
                int top = y - flagSprites[0].height;
                int drawX;
                if (facingRight) {
                    drawX = x + frameOffsets[seqFrame][0];
                } else {
                    drawX = x + (frameOffsets[seqFrame][0] + 24);
                }
                int drawY = top + (frameOffsets[seqFrame][1] - 12);
                flagSprites[flagFrame].draw(graphics, drawX, drawY);
                return;
            }
        } else if (layerType == 12 && type == 10) {
            graphics.setColor(16777215);
            graphics.drawLine(x + sprites[0].width / 2, 0, x + sprites[0].width / 2, y - sprites[0].height / 2);
        }
    }

    /**
     * Draws overlays after the sprite: the player's HUD, then the beam, spark or muzzle effect of
     * the current weapon. Bosses 7 to 9 take their facing from direction here.
     */
    public final void paint(Graphics graphics, int x, int y) {
        if (kind == 4) {
            if (type != 9 && type != 7 && type != 8) {
                if (type != 10 && type == 11) {
                    dir = 2;
                }
            } else {
                dir = (byte) direction;
            }
        }
        // The score shown includes the bonus during round states below 4, except state 3.
        long total = Anim.playerScore + (Anim.world.roundState < 4 && Anim.world.roundState != 3 ? Anim.bonusPoints : 0L);
        int healthLevel = health * 255 / maxHealth;
        if (this == Anim.world.player) {
            // an extra life every 20000 points
            if ((lastTotal != total || lastHealthLevel != healthLevel || lastLives != livesLeft || lastWeapon != weaponIndex)
                    && total / 20000L > lastTotal / 20000L) {
                Anim.world.player.livesLeft++;
                MenuScreen.playerLives++;
            }
            lastWeapon = weaponIndex;
            lastTotal = total;
            lastHealthLevel = healthLevel;
            lastLives = livesLeft;
        }
        // HUD for the key-driven hero only; health is mapped to 0..255 and clamped.
        if (kind != 2 && kind != 4 && kind == 0) {
            if (healthLevel < 0) {
                healthLevel = 0;
            }
            if (healthLevel > 255) {
                healthLevel = 255;
            }
            // The bar fades from red at empty to blue at full, and is up to 70 pixels wide with
            // rounding: level 255 gives (17850 + 127) >> 8 = 70, level 128 gives 35.
            int red = 255 + (healthLevel * -255 >> 8);
            int green = 0 + (healthLevel * 0 >> 8);
            int blue = 0 + (healthLevel * 255 >> 8);
            int barWidth = healthLevel * 70 + 127 >> 8;
            graphics.setColor(red, green, blue);
            graphics.fillRect(58, 22, barWidth, 6);
            DeviceInfo.mainSprite.draw(graphics, 0, 0);
            byte icon;
            // Weapons with an icon show it with the ammo count, or an infinity sign for unlimited
            // ammo.
            if ((icon = Anim.weaponIcons[weaponIndex]) != -1) {
                Sprite.frames[62][icon].draw(graphics, 136, 15);
                if (ammo != -1) {
                    Sprite.drawNumber(graphics, "" + ammo, 146, 25, 1);
                } else {
                    graphics.drawString("\u221e", 146, 25, 0);
                }
            }
            Sprite.drawNumber(graphics, "" + total, 73, 12, 8);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Lives are shown outside the multiplayer game mode only.
            if (DeviceInfo.gameMode != 1) {
                Sprite.drawNumber(graphics, "" + livesLeft, 46, 18, 1);
            }
            Sprite.frames[86][heroId].draw(graphics, 23, 8);
            Anim.world.paintHud(graphics);
        }
        // Beam and flame weapons draw their effect animation at the muzzle, or nothing while it is
        // idle. Right-facing beam frames sit 4 further in the sheet and left-facing ones are drawn
        // leftward from the muzzle.
        if (weaponIndex >= 8 && weaponIndex <= 17 || weaponIndex == 19) {
            if (animFrame == -1) {
                return;
            }
            byte muzzle = this.muzzleX;
            int drawY = jitterY - muzzleY + y;
            Anim.effectFrame = animFrame;
            int drawX;
            boolean mirrored;
            if (dir == 2) {
                drawX = x - muzzle;
                mirrored = true;
            } else {
                drawX = x + (width >> 10) + muzzle;
                mirrored = false;
                Anim.effectFrame += 4;
            }
            if (weaponIndex == 19) {
                Sprite flame;
                (flame = Sprite.frames[69][Anim.flameFrames[animFrame]]).draw(graphics, x + (width >> 10) + this.muzzleX, drawY - (flame.height >> 1));
                return;
            }
            // Any exception while drawing the beam frame is caught and the frame is skipped.
            try {
                Sprite effect = Sprite.frames[35][Anim.effectFrame];
                if (mirrored) {
                    drawX -= effect.width;
                }
                effect.draw(graphics, drawX, drawY - (effect.height >> 1));
                return;
            } catch (Exception e) {
                return;
            }
        }
        // A closed turret draws no muzzle effects.
        if (!canMove) {
            return;
        }
        // Weapon 3 draws a random spark each frame, raised by the picked index for a flicker;
        // heroes show it only while alive.
        if (weaponIndex == 3) {
            int offX = jitterX + this.muzzleX;
            int drawY = jitterY - muzzleY - 4 + y;
            int drawX;
            byte[] sparks;
            if (dir == 2) {
                drawX = x - offX - 8;
                if (this.attackPhase == 2) {
                    sparks = Anim.sparksLeft;
                } else {
                    sparks = Anim.sparksLeft;
                }
            } else {
                drawX = x + (width >> 10) + offX;
                sparks = Anim.sparksRight;
            }
            int pick = Anim.abs(Anim.nextRandom()) % sparks.length;
            if (kind == 2 || kind == 4 || state == 0) {
                Sprite.frames[43][sparks[pick]].draw(graphics, drawX, drawY - pick);
            }
            return;
        }
        // Other weapons show a flash while firing: currentAnim holds one sprite index per facing,
        // and a left-facing flash is drawn leftward from the muzzle.
        if (this.attackPhase != 0 && currentAnim != null) {
            int offX = jitterX + this.muzzleX;
            int drawY = jitterY - muzzleY + y;
            int drawX;
            int mirrored;
            if (dir == 2) {
                drawX = x - offX;
                mirrored = 1;
            } else {
                drawX = x + (width >> 10) + offX;
                mirrored = 0;
            }
            Sprite flash = muzzleSprites[currentAnim[mirrored]];
            if (mirrored == 1) {
                drawX -= flash.width;
            }
            flash.draw(graphics, drawX, drawY - (flash.height >> 1));
        }
    }

    /**
     * Runs the weapon's firing cycle from the action keys, and steps the beam animation which
     * releases its shot part way. Special requests are also handled here.
     */
    private void updateAnimation(int action) {
        long time = this.now;
        // Beam animations advance every 100 ms. The flame (weapon 19) fires at its second-to-last
        // frame and ends after its last; the others fire at frame 2 and end after frame 3.
        if ((weaponIndex >= 8 && weaponIndex <= 17 || weaponIndex == 19) && animFrame != -1 && time - lastFireTime > 100L) {
            lastFireTime = time;
            animFrame++;
            if (weaponIndex == 19) {
                if (animFrame >= Anim.flameFrames.length) {
                    animFrame = -1;
                } else if (animFrame == Anim.flameFrames.length - 2) {
                    fireShot();
                }
            } else if (animFrame >= 4) {
                animFrame = -1;
            } else if (animFrame == 2) {
                fireShot();
            }
        }
        // The special key is consumed at once. With no special running, a side 0 unit with 100
        // energy starts one and the camera follows; pressing it again on the owning side ends it
        // through resetState.
        if ((action & 0x2000) != 0 && DeviceInfo.gameMode != 1) {
            GameCanvas.keyState &= ~0x2000;
            if (Anim.world.specialOwner == -1) {
                if (side == 0 && Anim.world.energy >= 100) {
                    reset((byte) 0);
                    Anim.world.specialOwner = side;
                    Anim.world.cameraFollowing = true;
                } else {
                    Anim.world.specialOwner = -1;
                }
            } else if (Anim.world.specialOwner == side) {
                Anim.world.resetState();
            }
        }
        // Releasing fire cuts a burst short into cool-down, and from the ready step it clears the
        // stall, so the next press can fire.
        if ((action & 0x20) == 0) {
            if (attackPhase == 2) {
                attackPhase = 3;
                animStartTime = this.now;
                currentAnim = attackAnim;
            } else if (attackPhase == 0) {
                stalled = false;
                return;
            }
        }
        // Weapons with jitter shake the muzzle randomly while firing and stay centred otherwise;
        // each firing frame also stamps lastHitTime.
        if (hasJitter) {
            if (attackPhase == 2) {
                lastHitTime = time;
                if (jitterRangeX != 0) {
                    jitterX = Anim.rand(jitterRangeX);
                }
                if (jitterRangeY != 0) {
                    jitterY = Anim.randomInt(jitterRangeY);
                }
            } else {
                jitterY = 0;
                jitterX = 0;
            }
        }
        switch (attackPhase) {
            case 0:
                if (stalled) {
                    return;
                }
                // Ready step: after actionDelay ms a new burst of maxAmmo shots starts with the
                // first shot. Running out of ammo, or a failed first shot, falls back to weapon 0.
                if (time - animStartTime > actionDelay) {
                    animStartTime = time;
                    if (ammo != 0) {
                        remainingAmmo = maxAmmo;
                        if (tryFire()) {
                            attackPhase = 1;
                            animStartTime = time;
                            currentAnim = idleAnim;
                            if (!autoFire) {
                                stalled = true;
                            }
                            if (ammo == 0) {
                                setWeapon((byte) 0, -1);
                            }
                            return;
                        }
                        setWeapon((byte) 0, -1);
                        return;
                    }
                    setWeapon((byte) 0, -1);
                    return;
                }
                break;
            case 1:
                // Wind-up lasts reloadDuration ms before the burst continues.
                if (time - animStartTime > reloadDuration) {
                    attackPhase = 2;
                    animStartTime = time;
                    currentAnim = walkAnim;
                    return;
                }
                break;
            case 2:
                // Burst step: one shot every meleeDelay ms until the burst or the ammo runs out,
                // then cool-down. With maxAmmo 3 the first shot comes from the ready step, and two
                // more come here before the fourth attempt fails.
                if (time - animStartTime > meleeDelay) {
                    animStartTime = time;
                    if (ammo != 0 && tryFire()) {
                        break;
                    }
                    attackPhase = 3;
                    animStartTime = this.now;
                    currentAnim = attackAnim;
                    return;
                }
                break;
            case 3:
                // Cool-down of idleDelay ms before the weapon is ready again.
                if (time - animStartTime > idleDelay) {
                    attackPhase = 0;
                    animStartTime = time;
                    currentAnim = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Spends one shot of the burst and of the ammo (unless unlimited) and fires it. For beam
     * weapons it only starts the effect animation, which fires later from updateAnimation. Returns
     * false only when the burst is spent.
     */
    private boolean tryFire() {
        if (this == Anim.world.player) {
            System.out.println("curWeapon = " + weaponIndex + ",," + MenuScreen.controller.soundGroups.length);
            MenuScreen.controller.soundGroups[weaponIndex][0].setVolume(MenuScreen.sfxVolume * 30, false);
            MenuScreen.controller.soundGroups[weaponIndex][0].play();
        }
        if (remainingAmmo == 0L) {
            return false;
        }
        // The player's ammo is mirrored into Anim.playerAmmo so dismount can restore it.
        if (ammo != -1) {
            ammo--;
            if (this == Anim.world.player) {
                Anim.playerAmmo = ammo;
            }
        }
        remainingAmmo -= 1L;
        if (weaponIndex >= 8 && weaponIndex <= 17 || weaponIndex == 19) {
            if (animFrame == -1) {
                animFrame = 0;
                lastFireTime = now;
                return true;
            }
            return true;
        }
        fireShot();
        return true;
    }

    /**
     * Fires one bullet from the muzzle in pixel coordinates. The muzzle sits the offset left of a
     * left-facing unit's edge or right of a right-facing one's, and the bullet direction is 1 for
     * left and 0 for right. Flame trail particles, a light flash and the player's shot sound
     * follow the weapon flags.
     */
    private void fireShot() {
        // Each shot made while riding calls the companion's hit with -10.
        if (hasCompanion) {
            companion.hit(-10, false, this);
        }
        int offX = jitterX + muzzleX;
        int offY = jitterY + muzzleY;
        int shotX;
        int shotDir;
        if (dir == 2) {
            shotX = -offX;
            shotDir = 1;
        } else {
            shotX = (width >> 10) + offX;
            shotDir = 0;
        }
        int bulletX = shotX + (posX >> 10);
        int bulletY = offY + (posY >> 10);
        // flashX is the flash's left edge, one flash width further left when facing left;
        // particles and light are placed there.
        int flashX = bulletX;
        if (walkAnim != null) {
            Sprite flash = muzzleSprites[walkAnim[shotDir]];
            if (shotDir == 1) {
                flashX = bulletX - flash.width;
            }
        }
        if (trailFlame) {
            Anim.emitParticle(Anim.world, (byte) 2, flashX + (shotDir == 0 ? -3 : 3) << 10, bulletY + 9 << 10, speedX / 2, 2048, 2, 3, 255);
        }
        // The flame always fires rightward from the right edge of the sprite.
        if (weaponIndex == 19) {
            Anim.fireBullet(this, Anim.world, Anim.bulletTypes[weaponIndex], (posX + width >> 10) + muzzleX, bulletY, 0);
        } else {
            if (this == Anim.world.player) {
                // The player's shot sounds alternate between the first two sounds of the weapon's
                // group so overlapping shots can both play.
                Anim.shotChannel %= 2;
                MenuScreen.controller.soundGroups[weaponIndex][Anim.shotChannel].play();
                Anim.shotChannel++;
            }
            Anim.fireBullet(this, Anim.world, Anim.bulletTypes[weaponIndex], bulletX, bulletY, shotDir);
        }
        if (glow) {
            Anim.emitLight(Anim.world, flashX << 10, bulletY << 10, 20, 60, 255, 255, 60, 0, 0, 0, 40);
        }
    }

    /**
     * Switches weapon and ammo and reloads every per-weapon setting from the flat Anim tables:
     * three animations, two jitter ranges, five timings and three flags per weapon. The firing
     * cycle restarts at the ready step and any stall is cleared.
     */
    public final void setWeapon(byte weapon, int ammo) {
        spawnDelay = 0;
        this.weaponIndex = weapon;
        respawnAmmo = -1;
        this.ammo = ammo;
        attackPhase = 0;
        animStartTime = now;
        jitterY = 0;
        jitterX = 0;
        muzzleSprites = Sprite.frames[43];
        currentAnim = null;
        idleAnim = Anim.weaponAnims[weapon * 3];
        walkAnim = Anim.weaponAnims[weapon * 3 + 1];
        attackAnim = Anim.weaponAnims[weapon * 3 + 2];
        jitterRangeX = Anim.weaponJitter[weapon << 1];
        jitterRangeY = Anim.weaponJitter[(weapon << 1) + 1];
        // Jitter is applied only when either range is non-zero.
        hasJitter = jitterRangeX != 0 || jitterRangeY != 0;
        reloadDuration = Anim.weaponTimings[weapon * 5];
        meleeDelay = Anim.weaponTimings[weapon * 5 + 1];
        idleDelay = Anim.weaponTimings[weapon * 5 + 2];
        actionDelay = Anim.weaponTimings[weapon * 5 + 3];
        maxAmmo = Anim.weaponTimings[weapon * 5 + 4];
        autoFire = Anim.weaponFlags[weapon * 3];
        trailFlame = Anim.weaponFlags[weapon * 3 + 1];
        glow = Anim.weaponFlags[weapon * 3 + 2];
        remainingAmmo = reloadDuration;
        stalled = false;
        // The player's weapon change starts the looping sound at the current effects volume.
        if (this == Anim.world.player) {
            MenuScreen.controller.soundList[0].setVolume(MenuScreen.sfxVolume * 30, false);
            MenuScreen.controller.soundList[0].loop();
        }
    }

    /**
     * -1 in the HUD cache differs from any real value, so the first paint refreshes everything;
     * the flags buffer holds indexes up to 34.
     */
    public static void initStatics() {
        lastTotal = -1L;
        lastHealthLevel = -1;
        lastWeapon = -1;
        lastLives = -1;
        flags = new boolean[35];
    }

    /**
     * Drops the flag buffer; initStatics must run again before any unit thinks.
     */
    public static void clears() {
        lastTotal = 0L;
        lastHealthLevel = 0;
        lastWeapon = 0;
        lastLives = 0;
        flags = null;
    }
}
