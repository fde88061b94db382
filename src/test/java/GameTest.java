import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GameTest {
    @Before
    public void start() throws Exception {
        Emulator.start();
    }

    @After
    public void stop() throws Exception {
        Emulator.stop();
    }

    @Test
    public void startsThroughTheIntroToTheMainMenu() throws Exception {
        assertTrue((String) Emulator.call("toMainMenu", true), true);
    }
}
