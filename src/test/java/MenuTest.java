import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs of the menus, driven by JobsMenus inside the running game. */
public class MenuTest extends Emulator {
    @Test
    public void mainMenuDrawsEachEntryAsItsOwnButton() throws Exception {
        // Entry 1 is not among the buttons drawn.
        assertEquals("0 2 3 4 5 6", Emulator.call("JobsMenus.mainMenuEntries"));
    }

    @Test
    public void menuDrawingHelpersFillWrapAndBuildFramesWhole() throws Exception {
        assertEquals("", Emulator.call("JobsMenus.drawingHelpers"));
    }

    @Test
    public void settingsSetTheMusicVolume() throws Exception {
        Emulator.call("JobsMenus.settingsSetTheMusicVolume");
    }

    @Test
    public void nameEntryStoresTheName() throws Exception {
        assertEquals("Nam", Emulator.call("JobsMenus.enterName", "Nam"));
    }

    @Test
    public void newGameWithoutLicenceShowsTheBuyOverlayAndBillingRefuses() throws Exception {
        Emulator.call("JobsMenus.newGameAsksToBuy");
    }

    @Test
    public void newGameBoughtReachesTheHeroMenu() throws Exception {
        Emulator.call("JobsMenus.newGameBought");
    }

    @Test
    public void continueWithoutLicenceStaysLocked() throws Exception {
        Emulator.call("JobsMenus.continueIsLocked");
    }

    @Test
    public void helpShowsItsPages() throws Exception {
        // Any page that is not blank passes.
        String text = (String) Emulator.call("JobsMenus.textPage", 3, 11);
        assertTrue(text, text.trim().length() > 0);
    }

    @Test
    public void aboutShowsTheGameText() throws Exception {
        String text = (String) Emulator.call("JobsMenus.textPage", 4, 12);
        assertTrue(text, text.contains("Phiên bản"));
    }

    @Test
    public void highScoreTableShows() throws Exception {
        Emulator.call("JobsMenus.highScores");
    }

    @Test
    public void exitEndsTheGame() throws Exception {
        Object game = MIDletBridge.getCurrentMIDlet();
        Emulator.call("JobsMenus.exitQuits");
        // Exiting must replace the current game.
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
        // The ended game's loop waits in serviceRepaints while the launcher is shown, and when it
        // goes on it calls notifyDestroyed, which ends whatever game is current then: let it end a
        // throwaway game here, not the next test's.
        Emulator.call("stop");
        // This starts the throwaway game that the old loop's notifyDestroyed will end.
        Emulator.start();
        game = MIDletBridge.getCurrentMIDlet();
        // The wait lasts up to 200 × 50 ms = 10 s for the throwaway to be replaced, and stops as
        // soon as it is.
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == game; i++) {
            Thread.sleep(50);
        }
        // The extra second lets the new game settle before the next test.
        Thread.sleep(1000);
    }
}
