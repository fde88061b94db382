import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every actor in a level: heroes, enemies and bosses (Unit), and the plain actors made
 * here (pickups, bullets, blasts, particles, lights, flag stands, bases and scripted animations).
 * Positions and sizes are fixed point with 10 fractional bits (1024 per pixel), y grows upward
 * from the map bottom, and posX, posY is the bottom-left corner of the box. The static part holds
 * the shared tables filled from lut_s60.dat and Enemies.dat, the link to the level scene (world),
 * the random, sine and distance helpers and the score.
 */
public class Anim {
    // What a plain actor is; Units keep ROLE_PLAIN and run their own update.
    private static final byte ROLE_PLAIN = 0;
    private static final byte ROLE_ITEM = 1;
    private static final byte ROLE_MOUNT = 2;
    private static final byte ROLE_BULLET = 3;
    private static final byte ROLE_BLAST = 4;
    private static final byte ROLE_PARTICLE = 5;
    private static final byte ROLE_LIGHT = 6;
    private static final byte ROLE_AMBIENT = 7;
    private static final byte ROLE_PROP = 8;
    private static final byte ROLE_SPAWNER = 9;
    private static final byte ROLE_BASE = 10;
    private static final byte ROLE_STAND = 11;
    private static final byte ROLE_FLAG = 12;
    // Sprite sets drawn by the plain actors; all are in the level load list.
    private static final int ITEM_SET = 41;
    private static final int BULLET_SET = 42;
    private static final int BLAST_SET = 44;
    private static final int MOUNT_SET = 110;
    private static final int STAND_SET = 56;
    private static final int FLAG_SET = 36;
    private static final int BASE_SET = 29;
    // Physics: 3 px per update squared downward, at most 23 px per update so nothing skips a tile.
    private static final int GRAVITY = 3000;
    private static final int MAX_FALL = 23552;
    // A walker climbs steps and slopes up to 8 px without jumping.
    private static final int STEP = 8192;
    private static final int TILE = 24576;

    public static DeviceInfo world;
    public static int worldWidth;
    public static int minScrollX;
    public static int maxScrollX;
    public static byte[] columnHeights;
    public static Object enemyData;
    /**
     * Bullet sprite set cached for the level; DeviceInfo drops it when a level is built.
     */
    public static Sprite[] bulletSprites;
    /**
     * The score (kills) and the bonus shown next to it; a lost level adds the bonus to the score.
     */
    public static long playerScore;
    public static long bonusPoints;
    /**
     * Weapon and ammo the player carries into the next level; ammo -1 is unlimited.
     */
    public static byte playerWeapon;
    public static int playerAmmo;
    public static int effectFrame;
    public static int shotChannel;
    public static int airAccel;
    public static int[] textColors;
    public static byte[] bossPatterns;
    // Player shots fired and shots that hit, for the accuracy line of the results.
    private static long shotsFired;
    private static long shotsHit;
    private static Random random;

    // lut_s60.dat tables, in the loader's order (see the loader in MenuScreen).
    public static byte[] unitFlags;
    public static byte[] unitSizes;
    public static byte[] muzzleOffsets;
    public static int[] indexList;
    /**
     * Bullet specs, one row per bullet type: frame right, frame left, speed x, start speed y,
     * damage, life ms, gravity, blast radius px.
     */
    public static short[][] bulletSpecs;
    public static byte[] itemPriority;
    public static byte[] walkFrames;
    /**
     * Ammo given by a weapon pickup, per weapon id; -1 is unlimited.
     */
    public static short[] pickupAmmo;
    public static int[] stanceDurations;
    public static int[] levelSkyColors;
    public static short[] masks;
    public static byte[] weaponIcons;
    public static byte[] bulletTypes;
    public static byte[][] weaponAnims;
    public static byte[] weaponJitter;
    public static long[] weaponTimings;
    public static boolean[] weaponFlags;
    public static byte[] sparksLeft;
    public static byte[] sparksRight;
    public static byte[] flameFrames;
    public static byte[] frameHeights;
    public static byte[] extraE;
    public static byte[] extraF;
    public static byte[] extraG;
    public static int[][] heroOffsets;
    public static int[][] heroOffsetsAlt;
    public static int[][] mountOffsets;
    public static int[][] mountOffsetsAlt;
    public static int[] heroStats;
    public static byte[] extraH;
    public static byte[] extraI;
    public static byte[] extraJ;
    public static byte[] extraK;
    public static int[] phaseDurations;
    public static int[] phaseMinDurations;
    public static byte[] extraL;
    public static byte[] extraM;
    /**
     * Animation sequences: 33 ids of 12 slots, each a list of sprite frame indices.
     */
    public static byte[][][] frames;
    // Enemies.dat tables.
    public static byte[][][] unitStats;
    public static short[][][] unitRanges;
    public static byte[][][] aiConditions;
    public static short[][][] aiWeights;

    public int posX;
    public int posY;
    public int width;
    public int height;
    public int halfWidth;
    public int speedX;
    public int speedY;
    public int left;
    public int right;
    public int top;
    public int bottom;
    public int health;
    public int maxHealth;
    public int points;
    public int sightRange;
    public byte dir = 5;
    public byte startDir = 2;
    public byte frame;
    public byte seqIndex;
    public byte drawOffset;
    public byte layerType;
    public byte layer;
    public byte side;
    public byte heroId;
    public byte baseIndex;
    public boolean hurt;
    public boolean blink;
    public boolean mounted;
    public boolean frozen;
    public boolean flying;
    public boolean active = true;
    public boolean solid;
    public boolean passThrough;
    public boolean flashing;
    public boolean onGround;
    public boolean touchingWall;
    public boolean justLanded;
    public long hurtTime;
    public long hurtDuration = 230L;
    public long frameDelay = 100L;
    public long lastActionTime;
    public long now;
    public long blinkTime;
    public byte[] animSeq;
    public byte[][] animSeqs;
    public int[][] frameOffsets;
    public Sprite[] extraFrames;
    public Sprite[] sprites;
    public SceneNode region;
    public SceneNode team;
    public SceneNode source;
    private byte role;
    private byte value;
    private int radius;
    private int endRadius;
    private int color;
    private int endColor;
    private long birthTime;
    private long life;
    private long lastFrameTime;
    private long flashStart;
    private short[] spec;
    private Unit owner;
    private Anim held;
    private Anim child;

    static {
        Static.regClass(4);
        initStatics();
    }

    public Anim() {
    }

    /**
     * A pickup dropped at xPx, yPx with a start speed in pixels per update. kind is the drop kind
     * of the level (1-5 weapon, 6 health, 7 bonus, 8 life, 9 energy, 10 mount, others bonus) and
     * value its amount or weapon id. It joins the level's item list itself.
     */
    public Anim(int xPx, int yPx, int vx, int vy, byte kind, byte value, byte id) {
        DeviceInfo w = world;
        this.value = value;
        baseIndex = id;
        if (kind == 10) {
            role = ROLE_MOUNT;
            sprites = Sprite.frames[MOUNT_SET];
            maxHealth = health = 100;
            mounted = true;
            frame = 0;
        } else {
            role = ROLE_ITEM;
            sprites = Sprite.frames[ITEM_SET];
            maxHealth = -1;
            health = 1;
            frame = kind >= 1 && kind <= 9 ? (byte) (kind - 1) : (byte) 6;
        }
        int spriteW = 16;
        int spriteH = 16;
        if (sprites != null && sprites.length > frame && sprites[frame] != null) {
            spriteW = sprites[frame].width;
            spriteH = sprites[frame].height;
        }
        setPose((byte) 8, xPx - (spriteW >> 1), yPx, spriteW, spriteH, false);
        flying = true;
        speedX = vx << 10;
        speedY = vy << 10;
        now = lastActionTime = w.playTime;
        team = w.itemList;
        team.addChild(this, null);
    }

    /**
     * The scripted animation of a level node: sprite set param plays at the node for delay ms
     * (or until finish()), then the node goes on with its items and label.
     */
    public Anim(SceneNode node, byte param, short delay) {
        role = ROLE_PROP;
        source = node;
        posX = node.posX;
        posY = node.posY;
        if (param >= 0 && param < Sprite.frames.length) {
            sprites = Sprite.frames[param];
        }
        if (sprites != null && sprites.length > 0 && sprites[0] != null) {
            width = sprites[0].width << 10;
            height = sprites[0].height << 10;
            posX -= width >> 1;
        }
        halfWidth = width >> 1;
        life = delay;
        frameDelay = 100L;
        layerType = 9;
        maxHealth = -1;
        DeviceInfo w = SceneNode.game;
        if (w != null) {
            now = birthTime = lastFrameTime = w.playTime;
            team = w.blasts;
            team.addChild(this, null);
        }
        updateBox();
    }

    /**
     * Places the actor: layerType 1 hero, 5 enemy, 12 boss; x, y and the box size in pixels.
     * facesRight gives startDir 5, otherwise 2; the actor first faces away from startDir.
     */
    public final void setPose(byte layerType, int xPx, int yPx, int w, int h, boolean facesRight) {
        this.layerType = layerType;
        posX = xPx << 10;
        posY = yPx << 10;
        width = w << 10;
        height = h << 10;
        halfWidth = width >> 1;
        startDir = facesRight ? (byte) 5 : (byte) 2;
        dir = startDir == 2 ? (byte) 5 : (byte) 2;
        speedX = 0;
        speedY = 0;
        onGround = false;
        hurt = false;
        region = null;
        // Heroes see as far as their table says; everyone else 130 px.
        sightRange = 133120;
        if (layerType == 1 && heroStats != null && 4 * heroId + 3 < heroStats.length) {
            sightRange = heroStats[4 * heroId + 3] << 10;
        }
        updateBox();
    }

    /**
     * Chooses sequence id seq of the frames table; the slot is picked by move() from frame and dir.
     * Setting the sequence already playing changes nothing.
     */
    public final void setSequence(byte seq) {
        if (frames == null || seq < 0 || seq >= frames.length) {
            return;
        }
        if (animSeqs != frames[seq]) {
            animSeqs = frames[seq];
            animSeq = animSeqs[dir == 2 ? 0 : 1];
            seqIndex = 0;
            lastFrameTime = now;
        }
    }

    public final void updateBox() {
        left = posX;
        right = posX + width;
        top = posY;
        bottom = posY + height;
    }

    public final void updateRegion() {
        if (world != null) {
            region = world.regionAt(posX + halfWidth, posY);
        }
    }

    /**
     * Moves by dx, dy. Actors with physics (flying set, not passThrough, not a boss) land on the
     * tops of solid tiles, climb steps of up to 8 px, are stopped by higher ground and fall; the
     * others move freely. Either way the world edges stop them and the animation steps.
     */
    public final void move(int dx, int dy) {
        justLanded = false;
        touchingWall = false;
        int oldY = posY;
        boolean physics = flying && !passThrough && layerType != 12 && world != null && world.tileGrid != null;
        posX += dx;
        // A walker on the ground is blocked by any surface between 8 px above its feet and its
        // head height. Lower ledges are steps it climbs, so the move is taken back and the actor
        // stays in place against the wall.
        if (physics && dx != 0 && onGround
                && surfaceAt(posX + halfWidth, oldY + height, oldY + STEP + 1) != Integer.MIN_VALUE) {
            posX -= dx;
            touchingWall = true;
        }
        if (posX < 0) {
            posX = 0;
            touchingWall = true;
        } else if (worldWidth > 0 && posX + width > worldWidth) {
            posX = worldWidth - width;
            touchingWall = true;
        }
        posY += dy;
        if (physics) {
            int surface = Integer.MIN_VALUE;
            // Surfaces are only searched while not rising, so a jump passes up through platforms.
            // The search starts 8 px above the old feet so the actor can step up. While on the
            // ground it also reaches 8 px below the new feet, so the actor follows a slope down
            // instead of falling off it.
            if (dy <= 0) {
                surface = surfaceAt(posX + halfWidth, oldY + STEP, posY - (onGround ? STEP : 0));
            }
            if (surface != Integer.MIN_VALUE) {
                if (!onGround) {
                    justLanded = true;
                }
                posY = surface;
                onGround = true;
            } else {
                onGround = false;
            }
            // The map bottom (y 0) always counts as ground, even without a tile there.
            if (posY < 0) {
                posY = 0;
                if (!onGround) {
                    justLanded = true;
                }
                onGround = true;
            }
            // Gravity only builds while airborne; a landed actor keeps its speedY until the caller
            // clears it. Example: from 0, seven airborne updates give -21000, and the eighth is
            // capped at -23552.
            if (!onGround) {
                speedY -= GRAVITY;
                if (speedY < -MAX_FALL) {
                    speedY = -MAX_FALL;
                }
            }
        }
        // A carried actor is centred over the carrier at half its height, after the carrier's own
        // position is final for this update.
        if (held != null) {
            held.posX = posX + halfWidth - held.halfWidth;
            held.posY = posY + (height >> 1);
            held.updateBox();
        }
        updateBox();
        animate();
    }

    /**
     * The highest tile surface in the column of x that lies between fromY and toY, or
     * Integer.MIN_VALUE. Tiles are solid where tileIsSolid says so; solidMask gives the slope.
     */
    private static int surfaceAt(int x, int fromY, int toY) {
        DeviceInfo w = world;
        int col = x / TILE;
        // The column comes from the box centre, and x below 0 returns early, so x % TILE below is
        // never negative. Searching only works downward: fromY must not be below toY.
        if (x < 0 || col >= w.mapCols || fromY < toY) {
            return Integer.MIN_VALUE;
        }
        int row = fromY / TILE;
        if (row >= w.mapRows) {
            row = w.mapRows - 1;
        }
        // The lowest row is the one holding toY - 1, because a flat tile's surface lies on its top
        // edge. Example: toY = 24576 gives row 0, whose flat surface is exactly 24576.
        int lastRow = toY <= 0 ? 0 : (toY - 1) / TILE;
        // Rows are walked from the top down, so the first match is the highest surface in range.
        for (; row >= lastRow; row--) {
            byte tile = w.tileGrid[col][row];
            if (tile == -1 || !w.tileIsSolid[tile]) {
                continue;
            }
            // Tiles without a solidMask entry count as flat.
            int slope = w.solidMask != null && tile < w.solidMask.length ? w.solidMask[tile] : 0;
            // Example at the middle of a tile (lx 12288): slope 1 gives 13312, slope 2 gives 6656,
            // slope 3 gives 18944, and a flat tile gives 24576 above the row base.
            int surfaceY = row * TILE + slopeHeight(slope, x % TILE);
            if (surfaceY <= fromY && surfaceY >= toY) {
                return surfaceY;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Surface height inside a tile at local x: 0 flat, 1-3 rising to the right (full, lower half,
     * upper half of a two-tile rise), 4-6 the same rising to the left.
     */
    private static int slopeHeight(int slope, int lx) {
        switch (slope) {
            case 1:
                // Rises 1:1 from 1 px at the left edge and is capped at the full tile height.
                return lx + 1024 > TILE ? TILE : lx + 1024;
            case 2:
                return (lx >> 1) + 512;
            case 3:
                return (TILE >> 1) + (lx >> 1) + 512;
            case 4:
                return TILE - lx;
            case 5:
                // The shift binds after the subtraction, so this is (TILE - lx) / 2: 12288 at lx 0
                // and 0 at the right edge.
                return TILE - lx >> 1;
            case 6:
                return (TILE >> 1) + (TILE - lx >> 1);
            default:
                return TILE;
        }
    }

    /**
     * Sequence player. A frozen actor plays slot 2*frame + (facing right ? 1 : 0) of its sequence
     * every frameDelay ms (heroes only while walking on the ground, standing on index 0); other
     * actors with a sequence show slot frame at the seqIndex their subclass sets.
     */
    private void animate() {
        if (animSeqs == null) {
            return;
        }
        int dirSlot = dir == 2 ? 0 : 1;
        // Frozen actors store two slots per frame, left then right. Others index slots by frame
        // directly, and their subclass steps seqIndex.
        int slot = frozen ? (frame << 1) + dirSlot : frame;
        byte[] seq = slot >= 0 && slot < animSeqs.length ? animSeqs[slot] : null;
        // A missing slot falls back to the facing slot of the first frame.
        if (seq == null) {
            seq = animSeqs[dirSlot];
        }
        if (seq != animSeq) {
            animSeq = seq;
            // The sequence only restarts for actors this player steps. For the others, seqIndex
            // stays with their subclass.
            if (frozen) {
                seqIndex = 0;
            }
        }
        if (animSeq == null || !frozen) {
            return;
        }
        // A hero's sequence only runs while it walks on the ground. In the air the frame holds,
        // and standing still shows index 0.
        if (layerType == 1) {
            if (!onGround) {
                return;
            }
            if (speedX == 0) {
                seqIndex = 0;
                return;
            }
        }
        if (now - lastFrameTime >= frameDelay) {
            lastFrameTime = now;
            seqIndex++;
            if (seqIndex >= animSeq.length) {
                // A hero's walk loops back to index 1, because index 0 is its standing pose and is
                // not part of the stride.
                seqIndex = layerType == 1 && animSeq.length > 1 ? (byte) 1 : (byte) 0;
            }
        }
    }

    /**
     * Box overlap with other; an actor never collides with itself.
     */
    public boolean collidesWith(Anim other) {
        if (other == this) {
            return false;
        }
        // Strict comparisons: boxes that only share an edge do not collide.
        return other.left < right && other.right > left && other.top < bottom && other.bottom > top;
    }

    /**
     * Changes health by delta (negative is damage) for an actor that can be damaged (maxHealth
     * not negative, alive, not flashing after a respawn). With showHurt set, damage shows as hurt.
     * At 0 the actor dies and by, the shooter, gets the credit.
     */
    public void hit(int delta, boolean showHurt, Unit by) {
        // maxHealth -1 marks actors that cannot be damaged. While flashing, damage is ignored but
        // healing still applies.
        if (maxHealth < 0 || health <= 0 || flashing && delta < 0) {
            return;
        }
        health += delta;
        if (delta < 0 && showHurt) {
            hurt = true;
            hurtTime = now;
        }
        // Healing is capped at maxHealth.
        if (health > maxHealth) {
            health = maxHealth;
        }
        // Health never goes below 0, and die runs once, since a later hit returns at health <= 0.
        if (health <= 0) {
            health = 0;
            die(by);
        }
    }

    private void die(Unit by) {
        DeviceInfo w = world;
        int cx = posX + halfWidth;
        int cy = posY + (height >> 1);
        // Only side 1 kills score; points is the victim's value.
        if (side == 1) {
            playerScore += points;
        }
        if (!(this instanceof Unit)) {
            // Solid props and mounts explode, while other plain actors crumble into four smoke
            // particles.
            if (solid || role == ROLE_MOUNT) {
                blast(w, cx, cy);
            } else {
                for (int i = 0; i < 4; i++) {
                    emitParticle(w, (byte) 2, cx, cy, randomInt(1024), 2048, 8, 8, 255);
                }
            }
            // A destroyed mount that the player rides ends the ride. The weapon the player had
            // before mounting comes back.
            if (role == ROLE_MOUNT && w.player != null && w.player.companion == this && w.player.hasCompanion) {
                w.player.dismount();
                w.player.setWeapon(w.savedWeapon, w.savedAmmo);
                w.player.companion = null;
            }
            destroy();
            return;
        }
        Unit u = (Unit) this;
        // Kills credit the world only when the shooter is on the other side; friendly kills and
        // deaths without a shooter give nothing.
        if (by != null && by.side != side) {
            w.onActorKilled(by);
        }
        if (u.kind == 0 || u.kind == 3) {
            // A hero falls, lies down and respawns through Unit.update.
            if (u.slowed) {
                dropFlag(u);
            }
            u.state = 1;
            speedX = 0;
            speedY = 8192;
            onGround = false;
            hurt = false;
            emitParticle(w, (byte) 2, cx, cy, 0, 2048, 4, 4, 255);
            return;
        }
        // The owning node counts its living enemies down in delay; the last one to die starts the
        // node.
        if (u.owner != null && --u.owner.delay <= 0) {
            u.owner.activate();
        }
        blast(w, cx, cy);
        if (u.kind == 4) {
            // A boss sinks until it is below the ground of its column; Unit removes it then.
            u.bossPhase = -1;
            onGround = false;
            speedX = 0;
            speedY = -2048;
            w.bossHealth = 0;
            return;
        }
        // A dead enemy drops one randomly chosen item of its owner's drop list at its centre.
        if (u.enemyOwner != null && u.enemyOwner.onEnter != null) {
            SceneNode.scratch[0] = u.enemyOwner.onEnter[rand(u.enemyOwner.onEnter.length)];
            w.dropItems(SceneNode.scratch, cx, cy, true, u.owner);
        }
        destroy();
    }

    // The carrier drops the other side's flag where it fell.
    private static void dropFlag(Unit carrier) {
        DeviceInfo w = world;
        carrier.slowed = false;
        Anim flag = new Anim();
        flag.role = ROLE_FLAG;
        // The flag belongs to the other side, and its side also picks its sprite frame.
        flag.side = (byte) (1 - carrier.side);
        flag.sprites = Sprite.frames[FLAG_SET];
        flag.frame = flag.side;
        // The shift binds after the addition, so the flag stands at the carrier's centre in
        // pixels.
        flag.setPose((byte) 7, carrier.posX + carrier.halfWidth >> 10, carrier.posY >> 10, 16, 24, false);
        flag.flying = true;
        flag.maxHealth = -1;
        flag.now = w.playTime;
        flag.team = w.blasts;
        flag.team.addChild(flag, null);
        // Only one dropped flag per side is tracked, in flagA or flagB.
        if (flag.side == 0) {
            w.flagA = flag;
        } else {
            w.flagB = flag;
        }
    }

    /**
     * Takes the actor out of its list; it is no longer updated or drawn.
     */
    public final void destroy() {
        if (team != null) {
            // team is cleared afterwards, so a second destroy only clears active again.
            team.removeChild(team.findChild(this));
            team = null;
        }
        active = false;
    }

    /**
     * Returns a one-update effect: it leaves its list and drops its references.
     */
    public final void release() {
        destroy();
        sprites = null;
        extraFrames = null;
        animSeqs = null;
        animSeq = null;
        source = null;
        held = null;
        child = null;
    }

    /**
     * Ends the scripted animation at once and lets its node go on with its items and label.
     */
    public final void finish() {
        destroy();
        // Only the animation the node is waiting on may resume it, so finishing it twice does
        // nothing.
        if (source != null && source.anim == this) {
            source.anim = null;
            source.delay = 0;
            source.activate();
        }
    }

    /**
     * Carries target along with this actor until setTarget(null).
     */
    public final void grab(Unit target) {
        setTarget(target);
    }

    public final void setTarget(Anim target) {
        held = target;
    }

    /**
     * One update of a plain actor; Unit has its own.
     */
    public void update() {
        DeviceInfo w = world;
        if (w == null) {
            return;
        }
        now = w.playTime;
        // The hurt blink lasts hurtDuration ms (230 by default) after the last damage.
        if (hurt && now - hurtTime > hurtDuration) {
            hurt = false;
        }
        switch (role) {
            case ROLE_ITEM:
            case ROLE_MOUNT:
                updateItem(w);
                return;
            case ROLE_BULLET:
                updateBullet(w);
                return;
            case ROLE_BLAST:
                if (now - lastFrameTime >= frameDelay) {
                    lastFrameTime = now;
                    frame++;
                    // A blast plays at most 8 frames; at 60 ms each it is gone after about half a
                    // second.
                    if (sprites == null || frame >= sprites.length || frame >= 8) {
                        destroy();
                    }
                }
                return;
            case ROLE_PARTICLE:
                posX += speedX;
                posY += speedY;
                // A particle of lifespan 255 lives 22 updates.
                life -= 12;
                if (life <= 0) {
                    destroy();
                }
                return;
            case ROLE_LIGHT:
                if (now - birthTime > life) {
                    destroy();
                }
                return;
            case ROLE_AMBIENT:
                updateAmbient(w);
                return;
            case ROLE_PROP:
                if (sprites != null && sprites.length > 0 && now - lastFrameTime >= frameDelay) {
                    lastFrameTime = now;
                    frame = (byte) ((frame + 1) % sprites.length);
                }
                // life 0 keeps the animation looping until finish() is called.
                if (life > 0 && now - birthTime > life) {
                    finish();
                }
                return;
            case ROLE_SPAWNER:
                // Puts a new weapon pickup here 10 s after the last one was taken.
                if ((child == null || child.team == null) && now - lastActionTime > 10000L) {
                    lastActionTime = now;
                    // A random weapon kind (1-5) with a random value from 1 to 7 and no id.
                    child = new Anim(posX >> 10, posY >> 10, 0, 0, (byte) (1 + rand(5)), (byte) (1 + rand(7)), (byte) -1);
                } else if (child != null && child.team != null) {
                    lastActionTime = now;
                }
                return;
            case ROLE_BASE:
                updateBase(w);
                return;
            case ROLE_STAND:
                updateStand(w);
                return;
            case ROLE_FLAG:
                move(speedX, speedY);
                updateFlag(w);
                return;
            default:
                move(speedX, speedY);
                return;
        }
    }

    private void updateItem(DeviceInfo w) {
        // A ridden mount is inactive and skips physics and pickup tests.
        if (role == ROLE_MOUNT && !active) {
            // Ridden: the rider places and animates it.
            updateBox();
            return;
        }
        if (onGround) {
            // Ground friction keeps 3/4 of the speed per update: 4096 becomes 3072, then 2304.
            speedX = speedX * 3 >> 2;
        }
        move(speedX, speedY);
        if (onGround) {
            speedY = 0;
        }
        // A dropped mount cannot be taken for its first second.
        if (role == ROLE_MOUNT && now - lastActionTime < 1000L) {
            return;
        }
        // Heroes of the player list are tested before those of the enemy list.
        Unit u = touchingHero(w.playerList, -1);
        if (u == null) {
            u = touchingHero(w.enemyList, -1);
        }
        if (u != null) {
            pickUp(w, u);
        }
    }

    // The first living hero of list (on side, or any side for -1) whose box meets this actor.
    private Unit touchingHero(SceneNode list, int onSide) {
        // The list head holds no actor; the first actor is its next.
        for (SceneNode n = list.next; n != null; n = n.next) {
            Anim a = (Anim) n.target;
            if (!(a instanceof Unit) || a.layerType != 1) {
                continue;
            }
            Unit u = (Unit) a;
            // state 0 is the living, playing state; heroes that are falling or lying down cannot
            // pick up.
            if (u.state == 0 && u.health > 0 && (onSide == -1 || u.side == onSide) && u.collidesWith(this)) {
                return u;
            }
        }
        return null;
    }

    private void pickUp(DeviceInfo w, Unit u) {
        if (role == ROLE_MOUNT) {
            // Only the player can ride, and only without a mount already.
            if (u != w.player || u.hasCompanion) {
                return;
            }
            mounted = false;
            active = false;
            u.companion = this;
            u.mountCompanion();
            return;
        }
        // frame was set from kind - 1: frames 0-4 are weapons, 5 health, 7 a life, 8 energy, and 6
        // (or any other) bonus.
        switch (frame) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4: {
                // A weapon pickup is refused while riding, and for ids without their three
                // weaponAnims rows.
                if (u.hasCompanion || value < 0 || weaponAnims == null || value * 3 + 2 >= weaponAnims.length) {
                    return;
                }
                // Weapons without an ammo entry get unlimited ammo.
                int ammo = pickupAmmo != null && value < pickupAmmo.length ? pickupAmmo[value] : -1;
                u.setWeapon(value, ammo);
                if (u == w.player) {
                    // The carried-over ammo follows the player's new weapon.
                    playerAmmo = ammo;
                }
                break;
            }
            case 5:
                // value 10 heals 100.
                u.health += value * 10;
                if (u.health > u.maxHealth) {
                    u.health = u.maxHealth;
                }
                break;
            case 7:
                u.livesLeft++;
                if (u == w.player) {
                    MenuScreen.playerLives++;
                }
                break;
            case 8:
                w.energy += value * 10;
                break;
            default:
                // Bonus points only go to side 0.
                if (u.side == 0) {
                    bonusPoints += value * 100;
                }
                break;
        }
        emitLight(w, posX + halfWidth, posY + (height >> 1), 4, 24, 255, 255, 255, 0, 0, 0, 20);
        health = -2;
        destroy();
    }

    private void updateBullet(DeviceInfo w) {
        if (now - birthTime > life) {
            impact(w, null);
            return;
        }
        int wasLeft = left;
        int wasRight = right;
        posX += speedX;
        posY += speedY;
        // Bullet gravity is spec[6] per update, applied after the step, so the first step is
        // straight.
        speedY -= spec[6];
        updateBox();
        if (posX + width < 0 || posX > worldWidth || posY + height < 0) {
            destroy();
            return;
        }
        int col = (posX + halfWidth) / TILE;
        int row = (posY + (height >> 1)) / TILE;
        // Bullets outside the map rows skip the tile test.
        if (col >= 0 && col < w.mapCols && row >= 0 && row < w.mapRows) {
            byte tile = w.tileGrid[col][row];
            if (tile != -1 && w.tileIsSolid[tile]) {
                if (w.breakableForLevel != null && tile < w.breakableForLevel.length && w.breakableForLevel[tile]) {
                    // A breakable tile is removed for good and ends the bullet.
                    w.tileGrid[col][row] = -1;
                    impact(w, null);
                    return;
                }
                // Platforms can be shot through; the ground mass of the column stops the bullet.
                if (row <= columnHeights[col]) {
                    impact(w, null);
                    return;
                }
            }
        }
        // The hit test spans the whole way of this update, from the shooter's box on the first;
        // updateBox then sets the box back to the bullet alone, so the span never grows.
        left = Math.min(left, wasLeft);
        right = Math.max(right, wasRight);
        // Side 0 shots test enemies and then enemy objects; other shots test only the player list.
        Anim target = side == 0 ? firstHit(w.enemyList) : firstHit(w.playerList);
        if (target == null && side == 0) {
            target = firstHit(w.enemyObjects);
        }
        updateBox();
        if (target != null) {
            // Only the player's own hits count for accuracy.
            if (owner != null && owner == w.player) {
                shotsHit++;
            }
            target.hit(-spec[4], true, owner);
            impact(w, target);
        }
    }

    private Anim firstHit(SceneNode list) {
        for (SceneNode n = list.next; n != null; n = n.next) {
            Anim a = (Anim) n.target;
            // A bullet never hits its shooter, and skips actors that cannot be damaged or are
            // already dead.
            if (a != owner && a.maxHealth >= 0 && a.health > 0 && a.collidesWith(this)) {
                return a;
            }
        }
        return null;
    }

    // Ends a bullet: a blast with area damage when it has a radius, else a few sparks.
    private void impact(DeviceInfo w, Anim struck) {
        int cx = posX + halfWidth;
        int cy = posY + (height >> 1);
        // The bullet leaves its list before any damage is dealt.
        destroy();
        int blastRadius = spec[7] << 10;
        if (blastRadius <= 0) {
            emitParticle(w, (byte) 1, cx, cy, 0, 1024, 6, 6, 160);
            return;
        }
        blast(w, cx, cy);
        SceneNode[] lists = side == 0 ? new SceneNode[] {w.enemyList, w.enemyObjects} : new SceneNode[] {w.playerList};
        for (int k = 0; k < lists.length; k++) {
            // The next node is read before hit, since a hit that kills removes the actor from this
            // list.
            for (SceneNode n = lists[k].next; n != null;) {
                Anim a = (Anim) n.target;
                n = n.next;
                // The actor struck directly already took full damage and is skipped. All others
                // within the radius of the blast centre take half.
                if (a != struck && a != owner && a.maxHealth >= 0 && a.health > 0
                        && dist(a.posX + a.halfWidth - cx, a.posY + (a.height >> 1) - cy) <= blastRadius) {
                    a.hit(-spec[4] / 2, true, owner);
                }
            }
        }
    }

    private static void blast(DeviceInfo w, int cx, int cy) {
        Anim b = new Anim();
        b.role = ROLE_BLAST;
        b.sprites = Sprite.frames[BLAST_SET];
        int spriteW = 32;
        int spriteH = 32;
        if (b.sprites != null && b.sprites.length > 0 && b.sprites[0] != null) {
            spriteW = b.sprites[0].width;
            spriteH = b.sprites[0].height;
        }
        // Centred on cx, cy, which are fixed point and turned to pixels here.
        b.setPose((byte) 4, (cx >> 10) - (spriteW >> 1), (cy >> 10) - (spriteH >> 1), spriteW, spriteH, false);
        b.frameDelay = 60L;
        b.maxHealth = -1;
        b.now = b.lastFrameTime = w.playTime;
        b.team = w.blasts;
        b.team.addChild(b, null);
    }

    private void updateAmbient(DeviceInfo w) {
        posX += speedX;
        posY += speedY;
        // Half the view height in fixed point (pixels times 512).
        int halfH = w.viewHeight << 9;
        // A drop below the lower half of the view around the camera, or outside it sideways,
        // starts again at the top of that band at a random x.
        if (posY < w.cameraY - halfH || posX < w.viewLeft || posX > w.viewRight) {
            posY = w.cameraY + halfH;
            posX = w.viewLeft + rand(w.viewRight - w.viewLeft + 1);
        }
    }

    // A capture point of mode 1 slot 2: a side alone on it for 50 updates takes it, and every
    // base a side holds runs down that side's clock.
    private void updateBase(DeviceInfo w) {
        long dt = now - lastActionTime;
        lastActionTime = now;
        int slot = baseIndex;
        if (w.slotTypes == null || slot < 0 || slot >= w.slotTypes.length) {
            return;
        }
        boolean side0Present = touchingHero(w.playerList, 0) != null || touchingHero(w.enemyList, 0) != null;
        boolean side1Present = touchingHero(w.playerList, 1) != null || touchingHero(w.enemyList, 1) != null;
        // Only a side alone on the base makes progress; a contested base stays as it is.
        if (side0Present != side1Present) {
            int capturingSide = side0Present ? 0 : 1;
            if (w.slotTypes[slot] != capturingSide) {
                // slotHealth starts each side at 1000. At 20 per update a side needs 50 updates,
                // and the counter refills to 1000 once the base is taken.
                w.slotHealth[slot][capturingSide] -= 20;
                if (w.slotHealth[slot][capturingSide] <= 0) {
                    w.slotHealth[slot][capturingSide] = 1000;
                    w.slotTypes[slot] = (byte) capturingSide;
                }
            }
        }
        // Gaps of a second or more (pauses, the first update) are not charged to the clock.
        if (w.slotTypes[slot] >= 0 && dt > 0 && dt < 1000L) {
            w.reduceTimer(w.slotTypes[slot], (int) dt);
        }
        // Frame 2 for side 0, 1 for side 1, 0 while nobody holds it.
        frame = w.slotTypes[slot] == 0 ? (byte) 2 : w.slotTypes[slot] == 1 ? (byte) 1 : (byte) 0;
    }

    // A flag stand of mode 1 slot 1; active means its flag is at home.
    private void updateStand(DeviceInfo w) {
        Unit u = touchingHero(w.playerList, -1);
        if (u == null) {
            u = touchingHero(w.enemyList, -1);
        }
        if (u == null) {
            return;
        }
        // An enemy of this stand takes the home flag unless it already carries one.
        if (u.side != side) {
            if (active && !u.slowed) {
                u.slowed = true;
                active = false;
            }
        } else if (u.slowed && active) {
            u.slowed = false;
            Anim other = side == 0 ? w.standB : w.standA;
            if (other != null) {
                other.active = true;
            }
            if (u.side == 0) {
                w.capturesA++;
            } else {
                w.capturesB++;
            }
            w.bannerSide = u.side;
            w.bannerStart = DeviceInfo.totalTime;
        }
    }

    // A dropped flag: its own side sends it home, the other side picks it up.
    private void updateFlag(DeviceInfo w) {
        Unit u = touchingHero(w.playerList, -1);
        if (u == null) {
            u = touchingHero(w.enemyList, -1);
        }
        // A hero of the other side who already carries a flag cannot take a second one.
        if (u == null || u.side != side && u.slowed) {
            return;
        }
        // Touched by its own side, the flag goes home; touched by the other side, it is carried.
        if (u.side == side) {
            Anim stand = side == 0 ? w.standA : w.standB;
            if (stand != null) {
                stand.active = true;
            }
        } else {
            u.slowed = true;
        }
        destroy();
        if (side == 0) {
            w.flagA = null;
        } else {
            w.flagB = null;
        }
    }

    /**
     * Draws the actor with its box bottom-left at the camera offset (scrollX, scrollY pixels):
     * first paintOverlay, then the current frame (blinking while hurt or flashing), then paint.
     */
    public final void paintAt(Graphics g, int scrollX, int scrollY) {
        if (world == null) {
            return;
        }
        int x = (posX >> 10) + scrollX;
        // posY grows upward, so screen y is the view height minus it; y is the box bottom on
        // screen.
        int y = world.viewHeight - (posY >> 10) + scrollY;
        paintOverlay(g, x, y);
        boolean visible = true;
        if (flashing) {
            // The 2 s respawn blink starts at the first draw, toggling every 100 ms.
            if (flashStart == 0L) {
                flashStart = now;
            }
            if (now - flashStart > 2000L) {
                flashing = false;
                flashStart = 0L;
            } else {
                visible = (now / 100L & 1L) == 0L;
            }
        }
        // While hurt the sprite hides every other 60 ms, on top of the flash blink.
        if (hurt && (now / 60L & 1L) == 1L) {
            visible = false;
        }
        Sprite[] set = sprites;
        if (visible && set != null) {
            int idx;
            if (animSeqs != null && animSeq != null && animSeq.length > 0) {
                // seqIndex is clamped into the sequence, so a shorter new sequence never reads
                // past its end.
                int i = seqIndex < 0 ? 0 : seqIndex >= animSeq.length ? animSeq.length - 1 : seqIndex;
                idx = animSeq[i];
            } else if (role == ROLE_BULLET) {
                // Bullets show spec[0] facing right (dir 5) and spec[1] facing left.
                idx = spec[dir == 2 ? 1 : 0];
            } else {
                // Without a sequence, layer is added to frame as an offset in the sprite set.
                idx = frame + layer;
            }
            if (idx >= 0 && idx < set.length && set[idx] != null) {
                Sprite s = set[idx];
                // The sprite is centred on the box width and stands on its bottom, raised or
                // lowered by drawOffset.
                int dx = x + ((width >> 10) - s.width >> 1);
                int dy = y - s.height + drawOffset;
                s.draw(g, dx, dy);
                if (extraFrames != null && idx < extraFrames.length && extraFrames[idx] != null) {
                    extraFrames[idx].draw(g, dx, dy);
                }
            }
        }
        paint(g, x, y);
    }

    /**
     * Drawn after the sprite; x, y is the box bottom-left on screen. Particles, lights and ambient
     * drops have no sprite and are drawn here.
     */
    public void paint(Graphics g, int x, int y) {
        switch (role) {
            case ROLE_PARTICLE: {
                int lifeLeft = (int) life;
                int r;
                if (value == 0) {
                    // fire: yellow to red as it burns out
                    g.setColor(255, 60 + lifeLeft * 160 / 255, lifeLeft * 60 / 255);
                    r = 1 + lifeLeft / 64;
                } else if (value == 2) {
                    // smoke: dark grey that lightens and grows
                    int grey = 200 - lifeLeft * 120 / 255;
                    g.setColor(grey, grey, grey);
                    r = 2 + (255 - lifeLeft) / 40;
                } else {
                    g.setColor(255, 255, 200);
                    r = 1;
                }
                g.fillArc(x - r, y - r, r << 1, r << 1, 0, 360);
                return;
            }
            case ROLE_LIGHT: {
                long age = now - birthTime;
                // blend is the elapsed share of life in 256ths, clamped at 256; a life of 0 shows
                // the end state at once.
                int blend = life > 0 ? (int) (age * 256 / life) : 256;
                if (blend > 256) {
                    blend = 256;
                }
                int r = radius + ((endRadius - radius) * blend >> 8);
                g.setColor(mix(color >> 16 & 255, endColor >> 16 & 255, blend), mix(color >> 8 & 255, endColor >> 8 & 255, blend),
                        mix(color & 255, endColor & 255, blend));
                g.drawArc(x - r, y - r, r << 1, r << 1, 0, 360);
                return;
            }
            case ROLE_AMBIENT:
                if (value == 0) {
                    g.setColor(16777215);
                    g.fillRect(x, y, 2, 2);
                } else {
                    g.setColor(10531008);
                    // Rain is drawn as a streak 6 px down, slanted against its x speed.
                    g.drawLine(x, y, x - (speedX >> 10), y + 6);
                }
                return;
            default:
                return;
        }
    }

    private static int mix(int from, int to, int blend) {
        // Example: mix(255, 0, 128) gives 127, since the shift rounds down.
        return from + ((to - from) * blend >> 8);
    }

    /**
     * Drawn before the sprite; a flag stand shows its flag while the flag is at home.
     */
    public void paintOverlay(Graphics g, int x, int y) {
        if (role == ROLE_STAND && active) {
            Sprite[] set = Sprite.frames[FLAG_SET];
            if (set != null && set.length > side && set[side] != null) {
                // The flag sits on top of the stand, centred on its width.
                set[side].draw(g, x + ((width >> 10) - set[side].width >> 1), y - (height >> 10) - set[side].height);
            }
        }
    }

    /**
     * Makes a mode 1 object at x, y (fixed point): type 0 a pickup spawner, 1 a capture base (the
     * caller sets baseIndex), 2 a flag stand (the caller sets side and layer).
     */
    public static Anim create(DeviceInfo w, int type, int x, int y) {
        Anim a = new Anim();
        a.maxHealth = -1;
        switch (type) {
            case 1:
                a.role = ROLE_BASE;
                a.sprites = Sprite.frames[BASE_SET];
                break;
            case 2:
                a.role = ROLE_STAND;
                a.sprites = Sprite.frames[STAND_SET];
                break;
            default:
                a.role = ROLE_SPAWNER;
                // The spawner waits for 10 s after lastActionTime; starting 10 s back lets it
                // place a pickup on its first update.
                a.lastActionTime = -10000L;
                break;
        }
        int spriteW = 24;
        int spriteH = 24;
        if (a.sprites != null && a.sprites.length > 0 && a.sprites[0] != null) {
            spriteW = a.sprites[0].width;
            spriteH = a.sprites[0].height;
        }
        // Centred on x and standing on y.
        a.setPose((byte) 6, (x >> 10) - (spriteW >> 1), y >> 10, spriteW, spriteH, false);
        a.now = w.playTime;
        a.team = w.blasts;
        a.team.addChild(a, null);
        return a;
    }

    /**
     * One ambient drop inside the view: kind 0 snow, kind 1 rain. It falls and starts again at
     * the top once it leaves the view.
     */
    public static void spawn(DeviceInfo w, int kind) {
        Anim a = new Anim();
        a.role = ROLE_AMBIENT;
        a.value = (byte) kind;
        a.maxHealth = -1;
        int halfH = w.viewHeight << 9;
        a.posX = w.viewLeft + rand(w.viewRight - w.viewLeft + 1);
        // Starts anywhere in the upper half of the view from the camera line.
        a.posY = w.cameraY + randomInt(halfH + 1);
        if (kind == 0) {
            // Snow drifts by up to half a pixel either way and falls 1-2 px per update. Rain falls
            // 8-12 px and slants 1 px left.
            a.speedX = randomInt(512);
            a.speedY = -1024 - rand(1024);
        } else {
            a.speedX = -1024;
            a.speedY = -8192 - rand(4096);
        }
        a.team = w.blasts;
        a.team.addChild(a, null);
    }

    /**
     * Fires a bullet of the given type from xPx, yPx (pixels), to the right for dir 0 and to the
     * left otherwise. owner may be null (an air strike); its side picks the list.
     */
    public static void fireBullet(Unit owner, DeviceInfo w, byte type, int xPx, int yPx, int dir) {
        if (w == null) {
            return;
        }
        Anim b = new Anim();
        b.role = ROLE_BULLET;
        b.owner = owner;
        b.side = owner != null ? owner.side : (byte) 0;
        short[] row = bulletSpecs != null && type >= 0 && type < bulletSpecs.length ? bulletSpecs[type] : null;
        // An unknown type or a short row gets a plain shot: frames 0 and 1, 10 px per update, 10
        // damage, 1.5 s, no gravity, no blast.
        b.spec = row != null && row.length >= 8 ? row : new short[] {0, 1, 10240, 0, 10, 1500, 0, 0};
        // The sprite set is looked up once per level and kept until DeviceInfo clears it.
        if (bulletSprites == null) {
            bulletSprites = Sprite.frames[BULLET_SET];
        }
        b.sprites = bulletSprites;
        int spriteIndex = b.spec[dir == 0 ? 0 : 1];
        int spriteW = 8;
        int spriteH = 4;
        if (b.sprites != null && spriteIndex >= 0 && spriteIndex < b.sprites.length && b.sprites[spriteIndex] != null) {
            spriteW = b.sprites[spriteIndex].width;
            spriteH = b.sprites[spriteIndex].height;
        }
        b.setPose((byte) 3, xPx - (spriteW >> 1), yPx - (spriteH >> 1), spriteW, spriteH, false);
        // On its first update, the hit test covers the shooter's box as well, so a target inside
        // the muzzle range is still hit.
        if (owner != null) {
            b.left = Math.min(b.left, owner.left);
            b.right = Math.max(b.right, owner.right);
        }
        // dir 0 fires right and faces 5; anything else fires left and faces 2.
        b.dir = dir == 0 ? (byte) 5 : (byte) 2;
        b.speedX = dir == 0 ? b.spec[2] : -b.spec[2];
        b.speedY = b.spec[3];
        b.life = b.spec[5];
        b.maxHealth = -1;
        b.now = b.birthTime = w.playTime;
        // The shot list is picked by side, so side 0 shots only ever meet side 1 targets in the
        // tests above.
        b.team = b.side == 0 ? w.playerShots : w.enemyShots;
        b.team.addChild(b, null);
        if (owner != null && owner == w.player) {
            shotsFired++;
        }
    }

    public static void emitParticle(DeviceInfo w, byte type, int x, int y, int vx, int vy, int spreadX, int spreadY, int lifespan) {
        spawnParticle(w, type, x, y, vx, vy, spreadX, spreadY, lifespan, false);
    }

    /**
     * A particle at x, y with speed vx, vy (fixed point), each spread by up to spreadX, spreadY sixteenths of
     * a pixel; lifespan (1..255) is its life, which drops by 12 per update. fixed keeps it in place.
     */
    public static void spawnParticle(DeviceInfo w, byte type, int x, int y, int vx, int vy, int spreadX, int spreadY, int lifespan, boolean fixed) {
        if (w == null) {
            return;
        }
        Anim p = new Anim();
        p.role = ROLE_PARTICLE;
        p.value = type;
        p.maxHealth = -1;
        p.posX = x;
        p.posY = y;
        if (!fixed) {
            // Each unit of spread is 64, a sixteenth of a pixel. randomInt is signed, so the
            // spread goes both ways: spread 8 adds up to half a pixel either way.
            p.speedX = vx + (randomInt(spreadX + 1) << 6);
            p.speedY = vy + (randomInt(spreadY + 1) << 6);
        }
        p.life = lifespan;
        p.now = w.playTime;
        p.team = w.blasts;
        p.team.addChild(p, null);
    }

    /**
     * A ring of light at x, y (fixed point) growing from radius r0 to r1 px while its colour goes
     * from (r, g, b) to (r2, g2, b2) over t tens of milliseconds.
     */
    public static void emitLight(DeviceInfo w, int x, int y, int r0, int r1, int r, int g, int b, int r2, int g2, int b2, int t) {
        if (w == null) {
            return;
        }
        Anim l = new Anim();
        l.role = ROLE_LIGHT;
        l.maxHealth = -1;
        l.posX = x;
        l.posY = y;
        l.radius = r0;
        l.endRadius = r1;
        l.color = r << 16 | g << 8 | b;
        l.endColor = r2 << 16 | g2 << 8 | b2;
        // Example: t 20 gives a 200 ms ring.
        l.life = t * 10L;
        l.now = l.birthTime = w.playTime;
        l.team = w.blasts;
        l.team.addChild(l, null);
    }

    /**
     * Reads /Enemies.dat: unitStats (bytes per type and state), unitRanges (shorts), aiConditions
     * (bytes per rule set and rule, null = always) and aiWeights (shorts), each as a signed-byte
     * count of outer entries, then each entry as MenuScreen's lut loader reads a matrix.
     */
    public static void loadEnemies(DataInputStream in) throws IOException {
        // readByte is signed, so up to 127 entries; a negative count reads as none.
        int count = in.readByte();
        unitStats = new byte[count < 0 ? 0 : count][][];
        for (int i = 0; i < unitStats.length; i++) {
            unitStats[i] = MenuScreen.readByteMatrix(in);
        }
        count = in.readByte();
        unitRanges = new short[count < 0 ? 0 : count][][];
        for (int i = 0; i < unitRanges.length; i++) {
            unitRanges[i] = MenuScreen.readShortMatrix(in);
        }
        count = in.readByte();
        aiConditions = new byte[count < 0 ? 0 : count][][];
        for (int i = 0; i < aiConditions.length; i++) {
            aiConditions[i] = MenuScreen.readByteMatrix(in);
        }
        count = in.readByte();
        aiWeights = new short[count < 0 ? 0 : count][][];
        for (int i = 0; i < aiWeights.length; i++) {
            aiWeights[i] = MenuScreen.readShortMatrix(in);
        }
        // enemyData is the same array as unitStats.
        enemyData = unitStats;
    }

    /**
     * Links the level: world and the map-wide bounds; the accuracy count starts again.
     */
    public static void attach(DeviceInfo w) {
        world = w;
        // The world spans whole tile columns: 24576 per column.
        worldWidth = w.mapCols * TILE;
        minScrollX = 0;
        maxScrollX = w.mapWidthPx << 10;
        shotsFired = 0L;
        shotsHit = 0L;
        effectFrame = 0;
        shotChannel = 0;
    }

    /**
     * The level ends: the player's weapon and ammo are kept for the next one. world stays set,
     * since the results still draw the actors.
     */
    public static void detach(DeviceInfo w) {
        Unit p = w.player;
        // A mounted player's weapon belongs to the mount and is not carried over.
        if (p != null && !p.hasCompanion) {
            playerWeapon = p.weaponIndex;
            playerAmmo = p.ammo;
            // An empty weapon falls back to the default weapon with unlimited ammo.
            if (playerAmmo == 0) {
                playerWeapon = 0;
                playerAmmo = -1;
            }
        }
    }

    /**
     * A new game: no score, the default weapon with unlimited ammo.
     */
    public static void clear() {
        playerScore = 0L;
        bonusPoints = 0L;
        playerWeapon = 0;
        playerAmmo = -1;
        shotsFired = 0L;
        shotsHit = 0L;
    }

    /**
     * The player's shots of the level: true the hits, false all shots fired.
     */
    public static long shotCount(boolean hits) {
        return hits ? shotsHit : shotsFired;
    }

    /**
     * 0 .. n-1; n must be positive.
     */
    public static int rand(int n) {
        if (n <= 0) {
            return 0;
        }
        // The unsigned shift makes the value non-negative before the modulo.
        return (random.nextInt() >>> 1) % n;
    }

    /**
     * -(n-1) .. n-1.
     */
    public static int randomInt(int n) {
        if (n <= 0) {
            return 0;
        }
        // The sign of nextInt carries through %, so the result can be negative.
        return random.nextInt() % n;
    }

    /**
     * A raw random value, never Integer.MIN_VALUE, so abs of it is never negative.
     */
    public static int nextRandom() {
        return random.nextInt() >> 1;
    }

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }

    /**
     * Length of (dx, dy), by integer square root; 1024 per pixel in and out.
     */
    public static int dist(int dx, int dy) {
        // Squares are taken as long, so any pair of int components fits without overflow.
        long s = (long) dx * dx + (long) dy * dy;
        if (s == 0L) {
            return 0;
        }
        // Newton's method from a start above the root: s < 2^b, so the root is below 2^((b+1)/2).
        long r = 1L << (bitLength(s) + 1 >> 1);
        long last;
        do {
            last = r;
            r = r + s / r >> 1;
        } while (r < last);
        return (int) last;
    }

    private static int bitLength(long v) {
        int bits = 0;
        while (v != 0L) {
            v >>>= 1;
            bits++;
        }
        return bits;
    }

    public static int distance(Anim a, Anim b) {
        return dist(b.posX - a.posX, b.posY - a.posY);
    }

    /**
     * Sine of deg degrees (any value) times 1024, by Bhaskara's formula.
     */
    public static int sin(int deg) {
        // Java's % keeps the sign, so negative degrees are moved into 0..359 here.
        int d = deg % 360;
        if (d < 0) {
            d += 360;
        }
        int sign = 1;
        // The second half-turn repeats the first with the opposite sign.
        if (d >= 180) {
            d -= 180;
            sign = -1;
        }
        int p = d * (180 - d);
        // Example: 30 degrees gives p = 4500 and 18432000 / 36000 = 512; 90 degrees gives exactly
        // 1024. 4 * p * 1024 peaks at 33177600 and fits an int.
        return sign * (4 * p * 1024 / (40500 - p));
    }

    /**
     * 2^28 / length of (dx, dy); times a component and shifted down by 18 it gives that component
     * of the unit vector, 1024 long.
     */
    public static int inverseLength(int dx, int dy) {
        int length = dist(dx, dy);
        if (length == 0) {
            return 0;
        }
        // Example: (3072, 4096) has length 5120 and gives 52428; 3072 * 52428 >> 18 = 614, about
        // 0.6 of 1024.
        return (int) ((1L << 28) / length);
    }

    /**
     * A trigger delay in ms as game time; the level clock runs in ms, so it is unchanged.
     */
    public static int scaleTime(int ms) {
        return ms;
    }

    /**
     * Unlimited ammo for the default weapon, the air steering limit (3 px per update), the two
     * score-table text colours and the three start phases of the edge turret.
     */
    public static void initStatics() {
        playerAmmo = -1;
        airAccel = 3072;
        // Yellow for the first score-table line, white for the second.
        textColors = new int[] {16776960, 16777215};
        bossPatterns = new byte[] {0, 1, 2};
        random = new Random();
    }

    /**
     * Drops every static reference; the lut tables are read again only if the loader's lock is
     * reset too.
     */
    public static void clears() {
        world = null;
        worldWidth = 0;
        minScrollX = 0;
        maxScrollX = 0;
        columnHeights = null;
        enemyData = null;
        bulletSprites = null;
        playerScore = 0L;
        bonusPoints = 0L;
        playerWeapon = 0;
        playerAmmo = 0;
        effectFrame = 0;
        shotChannel = 0;
        airAccel = 0;
        textColors = null;
        bossPatterns = null;
        shotsFired = 0L;
        shotsHit = 0L;
        random = null;
        unitFlags = null;
        unitSizes = null;
        muzzleOffsets = null;
        indexList = null;
        bulletSpecs = null;
        itemPriority = null;
        walkFrames = null;
        pickupAmmo = null;
        stanceDurations = null;
        levelSkyColors = null;
        masks = null;
        weaponIcons = null;
        bulletTypes = null;
        weaponAnims = null;
        weaponJitter = null;
        weaponTimings = null;
        weaponFlags = null;
        sparksLeft = null;
        sparksRight = null;
        flameFrames = null;
        frameHeights = null;
        extraE = null;
        extraF = null;
        extraG = null;
        heroOffsets = null;
        heroOffsetsAlt = null;
        mountOffsets = null;
        mountOffsetsAlt = null;
        heroStats = null;
        extraH = null;
        extraI = null;
        extraJ = null;
        extraK = null;
        phaseDurations = null;
        phaseMinDurations = null;
        extraL = null;
        extraM = null;
        frames = null;
        unitStats = null;
        unitRanges = null;
        aiConditions = null;
        aiWeights = null;
    }
}
