/*
 * Abstract base for screens driven by MainCanvas, which calls tick with a Graphics on each frame.
 * tick drops any call that comes less than frameInterval ms after the last processed frame.
 * Otherwise it passes one pressed key, one released key and every held key to overridable hooks,
 * then calls the subclass's render. The static helpers and the key queries forward to MainCanvas,
 * so all screens share its input and pause state.
 */
import java.util.Date;

import javax.microedition.lcdui.Graphics;

abstract class Actor {
    static final int KEY_LEFT = -3;
    static final int KEY_RIGHT = -4;
    static final int KEY_UP = -1;
    static final int KEY_DOWN = -2;
    static final int KEY_SOFT_LEFT = -6;
    static final int KEY_SOFT_RIGHT = -7;
    static final int CODE_MENU = -100;
    static final int KEY_FIRE = -5;
    static final int KEY_0 = 48;
    static final int KEY_1 = 49;
    static final int KEY_2 = 50;
    static final int KEY_3 = 51;
    static final int KEY_4 = 52;
    static final int KEY_5 = 53;
    static final int KEY_6 = 54;
    static final int KEY_7 = 55;
    static final int KEY_8 = 56;
    static final int KEY_9 = 57;
    static final int KEY_POUND = 35;
    static final int KEY_STAR = 42;
    static final int NO_KEY = -1000;
    /**
     * lastFrameTime is advanced only when a frame is processed, so skipped calls do not push the
     * next frame back.
     */
    Date lastFrameTime;
    Date frameTime;
    long frameInterval;
    boolean redrawPending;
    /**
     * These copies are taken once, when the class is initialised, while getScreenWidth and
     * getScreenHeight read MainCanvas each time.
     */
    static GameMidlet midlet = MainCanvas.midlet;
    static int screenWidth = MainCanvas.screenWidth;
    static int screenHeight = MainCanvas.screenHeight;

    Actor() {
        this.lastFrameTime = new Date();
        this.frameInterval = 10L;
        this.redrawPending = false;
    }

    boolean isKeyDown(int key) {
        return MainCanvas.isKeyHeld(key);
    }

    boolean isKeyHeld(int key) {
        return MainCanvas.isKeyHeld(key);
    }

    void register(Actor screen) {
        MainCanvas.setCurrentScreen(screen);
    }

    void onKey(int key) {
    }

    void onKeyReleased(int key) {
    }

    void onKeyHeld(int key) {
    }

    int getScreenWidth() {
        return MainCanvas.screenWidth;
    }

    int getScreenHeight() {
        return MainCanvas.screenHeight;
    }

    void tick(Graphics graphics) {
        this.frameTime = new Date();
        // A skipped call returns before input and rendering, so nothing is drawn on it; with
        // frameInterval 10, a call 6 ms after the last processed frame does nothing.
        if (this.frameTime.getTime() - this.lastFrameTime.getTime() < this.frameInterval) {
            return;
        }

        // Each processed frame polls at most one pressed key and one released key.
        if (MainCanvas.hasPressedKey()) {
            onKey(pollPressedKey());
        }

        if (MainCanvas.hasReleasedKey()) {
            onKeyReleased(pollReleasedKey());
        }

        // onKeyHeld runs for every held key on each processed frame.
        for(int index = 0; index < MainCanvas.heldKeys.size(); ++index) {
            onKeyHeld((Integer)MainCanvas.heldKeys.elementAt(index));
        }

        // This is set before render, so the interval is measured between the starts of processed
        // frames, not from the end of drawing.
        this.lastFrameTime = this.frameTime;
        render(graphics);
    }

    void requestRedraw() {
        this.redrawPending = true;
    }

    abstract void render(Graphics graphics);

    static void pause() {
        MainCanvas.pause();
    }

    void resume() {
        MainCanvas.resume();
    }

    static int pollPressedKey() {
        return MainCanvas.pollPressedKey();
    }

    static int pollReleasedKey() {
        return MainCanvas.pollReleasedKey();
    }

    static boolean noKeysHeld() {
        return MainCanvas.noKeysHeld();
    }
}
