/*
 * Full-screen canvas that turns key events into a held-key set and two bounded queues of presses
 * and releases, and that runs the game loop. Each paint, unless paused, ticks the current Actor
 * and asks for another repaint. pause stops the loop after the current frame, and resume starts it
 * again with a repaint.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class MainCanvas extends FullCanvas {
	static Actor current;
	static MainCanvas instance; 
    /**
     * Directional, select and soft keys use negative device codes. The number keys below use the
     * character codes of '0' to '9', '#' and '*'.
     */
    static final int KEY_LEFT = -3;
    static final int KEY_RIGHT = -4;
    static final int KEY_UP = -1;
    static final int KEY_DOWN = -2;
    static final int KEY_SOFT_LEFT = -6;
    static final int KEY_SOFT_RIGHT = -7;
    static final int KEY_NONE = -100;
    static final int KEY_SELECT = -5;
    /**
     * Holds boxed Integer key codes; contains and removeElement match through Integer.equals, so a
     * new Integer finds a stored one.
     */
    static final Vector heldKeys = new Vector();
    static final Vector pressedQueue = new Vector();
    static final Vector releasedQueue = new Vector();
    static final int KEY_NUM0 = 48;
    static final int KEY_NUM1 = 49;
    static final int KEY_NUM2 = 50;
    static final int KEY_NUM3 = 51;
    static final int KEY_NUM4 = 52;
    static final int KEY_NUM5 = 53;
    static final int KEY_NUM6 = 54;
    static final int KEY_NUM7 = 55;
    static final int KEY_NUM8 = 56;
    static final int KEY_NUM9 = 57;
    static final int KEY_POUND = 35;
    static final int KEY_STAR = 42;
    static final int NO_KEY = -1000;
    static GameMidlet midlet;
    static boolean paused = true;
    static int screenWidth;
    static int screenHeight;
    static Date lastKeyTime = new Date();
    MainCanvas(GameMidlet midlet) {
    	super();
    	screenWidth = getWidth();
    	screenHeight = getHeight();
    	MainCanvas.midlet = midlet;
    	instance = this;
    }
    
    protected void keyPressed(int keyCode) {
    	// A key pressed twice without a release is stored twice, and keyReleased removes only one
    	// copy.
    	heldKeys.addElement(new Integer(keyCode));
    	lastKeyTime = new Date();
    	pressedQueue.addElement(new Integer(keyCode));
    	// A backlog over 10 presses is dropped whole instead of trimmed.
    	if (pressedQueue.size() > 10) {
    		pressedQueue.removeAllElements();
    	}
    }
    protected void keyReleased(int keyCode) {
        heldKeys.removeElement(new Integer(keyCode));
    	releasedQueue.addElement(new Integer(keyCode));
    	if (releasedQueue.size() > 10) {
    		releasedQueue.removeAllElements();
    	}
    }
    protected void keyRepeated(int keyCode) {
    	// Repeats only refresh the timestamp, which stops long holds from being cleared by paint's
    	// 3-second check.
    	lastKeyTime = new Date();
    }
    
    static void setCurrentScreen(Actor screen) {
        MainCanvas.current = screen;
    }
    static boolean isCurrentScreen(Actor screen) {
        return screen == MainCanvas.current;
    }

    static Actor getCurrentScreen() {
    	return MainCanvas.current;
    }

    static boolean isKeyHeld(int keyCode) {
        return heldKeys.contains(new Integer(keyCode));
    }
    static boolean isKeyUp(int keyCode) {
        return !heldKeys.contains(new Integer(keyCode));
    }
    static boolean noKeysHeld() {
    	return heldKeys.size() == 0;
    }

    protected void paint(Graphics g) {
    	// lastKeyTime changes only on key presses, key repeats and here. If none happens for 3
    	// seconds, every held key is cleared.
    	if (new Date().getTime() - lastKeyTime.getTime() > 3000) {
    		// clearing stuck keys:
    		heldKeys.removeAllElements();
    		lastKeyTime = new Date();
    	}
    	if (paused) 
    		return;
        if (current != null) {
            current.tick(g);
        }
        // Asks for the next paint, so the loop runs until paused.
        repaint();
    }
    static void pause() {
    	paused = true;
    }
    static void resume() {
    	paused = false;
    	// While paused, paint returns without repainting, so this call is what restarts the loop.
    	instance.repaint();
    }
    static boolean hasPressedKey() {
    	return pressedQueue.size() > 0;
    }
    static boolean hasReleasedKey() {
    	return releasedQueue.size() > 0;
    }
    static int pollPressedKey() {
    	// Takes the newest press first, not the oldest. Vector.lastElement throws
    	// NoSuchElementException on an empty queue, so check hasPressedKey first.
    	int key = ((Integer)pressedQueue.lastElement()).intValue();
    	pressedQueue.removeElementAt(pressedQueue.size() - 1);
    	pressedQueue.trimToSize();
    	return key;
    }
    static int pollReleasedKey() {
    	int key = ((Integer)releasedQueue.lastElement()).intValue();
    	releasedQueue.removeElementAt(releasedQueue.size() - 1);
    	return key;
    }
}
