import org.junit.Test;

/** The start: the logos, the volume screen, the intro cutscene played to its end, the main menu. */
public class GameTest extends Emulator {
    @Test
    public void startsThroughTheIntroToTheMainMenu() throws Exception {
        Emulator.call("toMainMenu", true);
        // Also the fades left mid-way by their short windows: a later fade went on from there.
        org.junit.Assert.assertEquals(235, Emulator.call("introFadeInAlpha"));
    }
}
