import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Level files, the versus (team) mode, the training level and a boss level, driven through the
 * game's own loader and keys (JobsVersus runs inside the game's class loader).
 */
public class VersusTest extends Emulator {
    @Test
    public void everyLevelFileLoadsIntoADeviceInfo() throws Exception {
        Emulator.call("toMainMenu", false);
        // An empty string means none of the 21 levels had a fault.
        assertEquals("", Emulator.call("JobsVersus.loadEveryLevel"));
        // Also a ground tile in a map's top row, which read the row above the map and stopped the load.
        assertEquals("", Emulator.call("JobsVersus.levelWithGroundInTheTopRow"));
    }

    /** Also the fault the versus maps had: input was never turned back on once the player landed. */
    @Test
    public void aVersusMatchStartsWithBothTeamsAndEndsWithAResult() throws Exception {
        Emulator.call("toMainMenu", false);
        String log = (String) Emulator.call("JobsVersus.versusMatch");
        // The text "end: captures" is only logged after the time-up has ended the match.
        assertTrue(log, log.contains("end: captures"));
    }

    @Test
    public void trainingPromptsWaitForTheirKeysAndTheLevelEnds() throws Exception {
        Emulator.call("toMainMenu", false);
        String log = (String) Emulator.call("JobsVersus.training");
        assertTrue(log, log.contains("next: level 0"));
    }

    @Test
    public void aBossDiesAndTheLevelEnds() throws Exception {
        Emulator.call("toMainMenu", false);
        // The test plays level 3 for at most 240 seconds.
        String log = (String) Emulator.call("JobsVersus.bossLevel", 3, 240);
        // The music is named "BOSS" + (index + 1), so BOSS1 means set 0. A bar of 3000/3000 means
        // the bar starts at the boss's full health.
        assertTrue(log, log.contains("boss type 7 3000, bar 3000/3000, music BOSS1"));
    }
}
