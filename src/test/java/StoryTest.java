import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The story game, played through its keys: a level started from the main menu, movement and a kill,
 * the end of a level, death and respawn, and the in-level menus.
 */
public class StoryTest extends Emulator {
    /** Also catches a hero standing exactly on a tile top not being on the ground: the opening dialogue froze it in the air. */
    @Test
    public void playerWalksOnTheGroundAndShootsAnEnemyDead() throws Exception {
        String r = (String) Emulator.call("JobsStory.walkAndKill");
        // The hero must stand at y=48, the enemy must be killed, and the hero must not have a move
        // count of 0.
        assertTrue(r, r.contains(" y=48 ") && r.contains("killed=true") && !r.contains("moved=0 "));
    }

    /** Also catches the shot spawned past an enemy at or over the hero, which was never hit. */
    @Test
    public void anEnemyAtTheHerosPositionIsHitByItsShot() throws Exception {
        String r = (String) Emulator.call("JobsStory.shootEnemyAtHero");
        assertTrue(r, r.startsWith("hit=true"));
    }

    /** Also catches the tutorial's key hints read with label and key swapped, which ended it at the first jump. */
    @Test
    public void tutorialEndsInTheResultsAndTheStoryLevelFollows() throws Exception {
        String r = (String) Emulator.call("JobsStory.finishLevel");
        assertTrue(r, r.contains("ended=true next=0"));
    }

    @Test
    public void deadPlayerRespawnsWithALifeLessAndThenTheGameIsOver() throws Exception {
        String r = (String) Emulator.call("JobsStory.dieAndRespawn");
        // The expected text is exact: one life lost on respawn, then game over at 0 lives.
        assertEquals("lives 1->0 gameOver=true lives=0", r);
    }

    @Test
    public void heroBoardsTheMountFiresFromItAndLeavesIt() throws Exception {
        String r = (String) Emulator.call("JobsStory.rideMount");
        // Mounted, the weapon is 6, the mount's value a multiple of 10 from 10 to 90, and ammo 10
        // to 49. After leaving, a weapon from 0 to 5 is back.
        assertTrue(r, r.matches("rode=true weapon=6 mount=[1-9]0 ammo=[1-4][0-9] left=true weapon=[0-5] standing=true"));
    }

    @Test
    public void fullMeterAndTheSpecialKeyStartTheSpecialWhichDrainsAndEnds() throws Exception {
        assertEquals("on=true drained=true ended energy=0", Emulator.call("JobsStory.special"));
    }

    @Test
    public void levelMenuPausesAndResumesWeaponMenuClosesAndQuitReturnsToTheMainMenu() throws Exception {
        String r = (String) Emulator.call("JobsStory.pauseResumeQuit");
        // Only the start, the confirm value and the final quit state are fixed. The text in
        // between may vary.
        assertTrue(r, r.startsWith("menu=0/0 frozen=true resumed=1 weapons=32/0 closed=1 ") && r.contains("confirm=15")
                && r.endsWith("quit=MenuScreen state=2 menu=0 exiting=false transitioning=false"));
    }
}
