import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * One sound channel: a music track ("midi", read from /name.mid) or an effect ("x-wav", read from
 * /name.wav). The file is read once into memory and a player is built from it when it is first
 * played. A missing file, or a machine that cannot play it, leaves the channel silent: every
 * media error is swallowed here, so the game never stops over sound.
 */
public final class PanelState implements PlayerListener {
    public static String[] soundNames;
    public static String[] extraSoundNames;
    public static String[] trackNames;
    // Which volume row the settings screen is editing: true for music, false for effects.
    public static boolean musicRowSelected;
    // When set, a hero with no lives left ends the round at once instead of opening the menu.
    public static boolean quickRestart;
    // Volume 0..100 and mute, shared by every channel of a kind (0 music, 1 effect), so the level
    // set on one channel reaches the others when they next play.
    private static int[] levels;
    private static boolean[] mutes;
    private String name;
    private String type;
    private byte loops;
    private byte kind;
    private byte[] data;
    private Player player;
    private boolean playing;
    private boolean ended;

    static {
        Static.regClass(7);
        initStatics();
    }

    /**
     * type is the MIME subtype ("midi" or "x-wav"); loops is the play count, -1 for ever; music
     * is true for a track; kind is 0 for music, 1 for an effect, and picks the shared volume.
     */
    public PanelState(String name, String type, byte loops, boolean music, byte kind) {
        this.setTrack(name, type, loops, kind);
    }

    /**
     * Sets up the volume shared by the channels of each kind; it runs before the first channel is
     * built.
     */
    public static void init() {
        levels = new int[] { 100, 100 };
        mutes = new boolean[2];
    }

    private void setTrack(String name, String type, byte loops, byte kind) {
        this.name = name;
        this.type = type;
        this.loops = loops;
        this.kind = kind;
        this.data = null;
        try {
            // Any type other than "midi" reads the .wav file.
            InputStream in = this.getClass().getResourceAsStream("/" + name + (type.equals("midi") ? ".mid" : ".wav"));
            if (in == null) {
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int count;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((count = in.read(buf)) > 0) {
                out.write(buf, 0, count);
            }
            in.close();
            this.data = out.toByteArray();
        } catch (Throwable t) {
            // Partly read bytes are dropped, so a failed read leaves the channel silent rather
            // than half loaded.
            this.data = null;
        }
    }

    /**
     * Builds a fresh player from the file's bytes, dropping the old one. With no file, or when the
     * machine refuses it, the player stays null.
     */
    private void open() {
        // Any player already held is released before a new one is built, so a channel never holds
        // two.
        this.close();
        if (this.data == null) {
            return;
        }
        try {
            this.player = Manager.createPlayer(new ByteArrayInputStream(this.data), "audio/" + this.type);
            if (this.player != null) {
                this.player.addPlayerListener(this);
                this.player.realize();
                this.player.prefetch();
                // The shared volume is applied on every build, so a change made while this channel
                // had no player reaches it now.
                this.applyVolume();
            }
        } catch (Throwable t) {
            // A machine that cannot play this type is not asked again.
            this.player = null;
            this.data = null;
        }
        // With player still null after a failure, the next play() tries open() again.
        this.ended = false;
    }

    private void close() {
        Player oldPlayer = this.player;
        // The field is cleared before the old player closes, so its CLOSED event fails the p !=
        // this.player test and cannot mark the next player ended.
        this.player = null;
        this.playing = false;
        if (oldPlayer != null) {
            try {
                oldPlayer.close();
            } catch (Throwable t) {}
        }
    }

    private void start() {
        if (this.player == null) {
            return;
        }
        try {
            // The default count is 1; setting it only otherwise keeps a plain effect untouched.
            if (this.loops != 1) {
                // A count of -1 loops for ever. A count of 0 is refused by the player, and the
                // catch below then leaves playing false.
                this.player.setLoopCount(this.loops);
            }
            // Set before start() so that a start that throws is undone by the catch.
            this.playing = true;
            this.player.start();
        } catch (Throwable t) {
            this.playing = false;
        }
    }

    private void applyVolume() {
        try {
            VolumeControl volume = (VolumeControl) this.player.getControl("VolumeControl");
            if (volume != null) {
                // kind must be 0 or 1 to index the shared tables.
                volume.setLevel(levels[this.kind]);
                volume.setMute(mutes[this.kind]);
            }
        } catch (Throwable t) {}
    }

    /**
     * Starts the sound, or resumes it where stop() left it. A sound that is already playing is
     * left alone; one that has run to its end starts again from the beginning.
     */
    public final void play() {
        if (this.playing) {
            return;
        }
        if (this.player == null || this.ended) {
            this.open();
        }
        this.start();
    }

    /**
     * Switches this channel to another file and plays it. The same track, still playing, carries
     * on.
     */
    public final void play(String name, String type, byte loops, boolean music, byte kind) {
        // name must not be null here.
        if (this.playing && name.equals(this.name) && type.equals(this.type)) {
            return;
        }
        this.close();
        this.setTrack(name, type, loops, kind);
        this.play();
    }

    public final void stop() {
        if (this.player == null || !this.playing) {
            return;
        }
        // ended stays false, so the next play() resumes this player instead of rebuilding it.
        this.playing = false;
        try {
            this.player.stop();
        } catch (Throwable t) {}
    }

    /**
     * Plays the sound over from its beginning, cutting it short if it is still playing.
     */
    public final void loop() {
        this.open();
        this.start();
    }

    /**
     * level is 0..100 (the settings use step * 30); muted mutes the channels of this kind.
     */
    public final void setVolume(int level, boolean muted) {
        // Stored even with no player, so the next open() applies it; step 3 gives level 90.
        levels[this.kind] = level;
        mutes[this.kind] = muted;
        if (this.player != null) {
            this.applyVolume();
        }
    }

    /**
     * A player that has stopped at its end, or closed, is rebuilt on the next play(). A looping
     * player reports each end but keeps running.
     */
    public final void playerUpdate(Player p, String event, Object eventData) {
        // Events from a player already replaced or closed here are ignored.
        if (p != this.player) {
            return;
        }
        if (PlayerListener.CLOSED.equals(event) || PlayerListener.ERROR.equals(event)
                || PlayerListener.END_OF_MEDIA.equals(event) && p.getState() != Player.STARTED) {
            this.playing = false;
            this.ended = true;
        }
    }

    /**
     * Fills the name tables, which GameCanvas sizes its channel arrays from before init() runs.
     * Weapon id w plays soundNames[w], so it needs 20 entries; trackNames holds the win, lose and
     * versus tracks.
     */
    public static void initStatics() {
        soundNames = new String[20];
        for (int i = 0; i < soundNames.length; ++i) {
            // Weapon id 0 plays "s0", up to id 19 playing "s19".
            soundNames[i] = "s" + i;
        }
        extraSoundNames = new String[] { "e0", "e1" };
        trackNames = new String[] { "win", "lose", "vs" };
        musicRowSelected = true;
        quickRestart = false;
    }

    public static void clears() {
        soundNames = null;
        extraSoundNames = null;
        trackNames = null;
        // With the volume tables gone, init() must run again before setVolume() is called, or it
        // throws.
        levels = null;
        mutes = null;
        musicRowSelected = false;
        quickRestart = false;
    }
}
