import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest extends GameHarness {

    @Test
    public void exitSavesProgressAndEndsTheMidletWithNoStageStarted() throws Exception {
        startGame();
        MenuScreen menu = freshMenu();
        press(Actor.KEY_FIRE);
        MenuScreen.level.progress[1] = 1;
        MainCanvas.setCurrentScreen(menu);
        MenuScreen.selectedItem = 6;
        press(Actor.KEY_FIRE);
        assertTrue(MainCanvas.paused);
        assertArrayEquals(new int[] {1, 1, 0, 0, 0, 0, 0, 0, 0, 0}, HighScoreScreen.load_levels());
        for (int i = 0; i < 100 && org.microemu.MIDletBridge.getCurrentMIDlet() instanceof GameMidlet; i++)
            Thread.sleep(20);
        assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
    }
}
