import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Starts GameMidlet in MicroEmulator, headless, as the host does, waits for the main menu, then
 * stops the emulator's paint loop so that the tests drive the frames themselves: keys go through
 * MainCanvas's queues and each frame is the current screen's tick.
 */
abstract class GameHarness {

    static Graphics g;

    static void startGame() throws Exception {
        if (g != null)
            return;
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
        // A window repaints the canvas when it shows it; headless, the show can come before the
        // MIDlet resumes painting, and then no frame follows. This paint is the window's.
        for (int i = 0; i < 200 && !MainCanvas.instance.isShown(); i++)
            Thread.sleep(25);
        MainCanvas.instance.repaint();
        for (int i = 0; i < 200 && !(MainCanvas.current instanceof MenuScreen); i++)
            Thread.sleep(25);
        MainCanvas.pause();
        Thread.sleep(100);
        g = Image.createImage(176, 208).getGraphics();
    }

    /** Empties the game's record stores and shows a fresh main menu. */
    static MenuScreen freshMenu() throws Exception {
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++)
            RecordStore.deleteRecordStore(stores[i]);
        MenuScreen.hasSave = false;
        MenuScreen.level = null;
        MenuScreen.engine = null;
        MenuScreen.slideOffset = 0;
        MenuScreen menu = new MenuScreen();
        MainCanvas.setCurrentScreen(menu);
        return menu;
    }

    /** One frame of the current screen, as MainCanvas.paint runs it, without the frame pacing. */
    static void frame() {
        Actor screen = MainCanvas.current;
        screen.lastFrameTime = new Date(0);
        screen.tick(g);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++)
            frame();
    }

    /** Frames with a pause between them, for the game's timed steps. */
    static void timedFrames(int n, long millis) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            Thread.sleep(millis);
            frame();
        }
    }

    static void keyDown(int key) {
        MainCanvas.instance.keyPressed(key);
    }

    static void keyUp(int key) {
        MainCanvas.instance.keyReleased(key);
    }

    /** A press held for one frame, then released, with a frame after. */
    static void press(int key) {
        keyDown(key);
        frame();
        keyUp(key);
        frame();
    }
}
