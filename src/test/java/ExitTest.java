/*
 * Checks the exit item on a live MIDlet: from a new game's chapter screen the right soft key
 * returns to the menu, LEFT reaches item 6, and fire stores the progress and ends the MIDlet,
 * which is polled for about two seconds.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest extends GameHarness {

    @Test
    public void exitSavesProgressAndEndsTheMidletWithNoStageStarted() throws Exception {
        startGame();
        freshMenu();
        press(Actor.KEY_FIRE);
        press(Actor.KEY_SOFT_RIGHT);
        MenuScreen.level.progress[1] = 1;
        press(Actor.KEY_LEFT);
        frames(MenuScreen.slideSteps);
        assertEquals(6, MenuScreen.selectedItem);
        press(Actor.KEY_FIRE);
        assertArrayEquals(new int[] {1, 1, 0, 0, 0, 0, 0, 0, 0, 0}, HighScoreScreen.load_levels());
        for (int i = 0; i < 100 && org.microemu.MIDletBridge.getCurrentMIDlet() instanceof GameMidlet; i++)
            Thread.sleep(20);
        assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
    }
}
