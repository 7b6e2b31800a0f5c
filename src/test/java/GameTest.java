import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {

    static Graphics g;

    @BeforeClass
    public static void start() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
        for (int i = 0; i < 100 && !(MainCanvas.current instanceof MenuScreen); i++)
            Thread.sleep(50);
        MainCanvas.pause();
        g = Image.createImage(176, 208).getGraphics();
    }

    @Test
    public void startsOnTheMainMenu() {
        assertTrue(MainCanvas.current instanceof MenuScreen);
        assertEquals("New game", Strings.labels[MenuScreen.selectedItem]);
    }
}
