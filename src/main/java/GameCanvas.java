/*
 * Collects key input into static shared lists and drives a self-repeating paint loop for whichever
 * Actor is set as the screen. Key callbacks update the held-key list and append codes to the press
 * and release queues, which game code drains with the hasPressed/nextPressed and
 * hasReleased/nextReleased pairs. Each paint ticks the current screen and then requests another
 * repaint. The constructor must run before resume(), which uses the stored instance.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class GameCanvas extends FullCanvas
{

	static Actor    screen;
	/**
	 * Holds Integer codes for keys currently down; a press adds one entry and a release removes
	 * one equal entry.
	 */
	static final Vector heldKeys  = new Vector();
	/**
	 * nextPressed reads from the end, so the newest press comes out first.
	 */
	static final Vector pressQueue   = new Vector();
	static final Vector releaseQueue = new Vector();

        static final int KEY_NUM0 = Canvas.KEY_NUM0;
	static final int KEY_NUM1 = Canvas.KEY_NUM1;
	static final int KEY_NUM2 = Canvas.KEY_NUM2;
	static final int KEY_NUM3 = Canvas.KEY_NUM3;
	static final int KEY_NUM4 = Canvas.KEY_NUM4;
	static final int KEY_NUM5 = Canvas.KEY_NUM5;
	static final int KEY_NUM6 = Canvas.KEY_NUM6;
	static final int KEY_NUM7 = Canvas.KEY_NUM7;
	static final int KEY_NUM8 = Canvas.KEY_NUM8;
	static final int KEY_NUM9 = Canvas.KEY_NUM9;
	static final int KEY_POUND = Canvas.KEY_POUND;
	static final int KEY_STAR = Canvas.KEY_STAR;

	// arrow, select and soft key codes, plus two special codes
	static final int KEY_CUSTOM = -100;
        /**
         * Negative, so these never clash with the positive Canvas digit, star and pound codes.
         */
        static final int KEY_UP = -1;
	static final int KEY_DOWN  = -2;
	static final int KEY_LEFT = -3;
	static final int KEY_RIGHT = -4;
	static final int KEY_SELECT = -5;
	static final int KEY_SOFT_LEFT = -6;
	static final int KEY_SOFT_RIGHT = -7;
	static final int KEY_NONE = -1000;


	static int width, height;
	static GameCanvas instance;
	static GameMidlet game;
	/**
	 * Starts true, so paint draws nothing until resume() is called.
	 */
	static boolean suspended = true;

	/** Basic constructor, yes */
	GameCanvas(GameMidlet g)
	{   super();

		// Kept static so other classes can read the size without a reference to this canvas.
		width  = this.getWidth();
		height = this.getHeight();
		game   = g;
		instance = this;
	}

	protected void keyPressed(int inKey)
	{
		heldKeys.addElement(new Integer(inKey));
		pressQueue.addElement(new Integer(inKey));

		// clear the queue if it grows past 10 entries
		if(pressQueue.size() > 10)
			pressQueue.removeAllElements();
	}

	protected void keyReleased(int inKey)
	{
		// Vector matches by equals, so a new Integer with the same code removes the held entry.
		heldKeys.removeElement(new Integer(inKey));
		releaseQueue.addElement(new Integer(inKey));

		// clear the queue if it grows past 10 entries
		if(releaseQueue.size() > 10)
			releaseQueue.removeAllElements();
	}

	static void setScreen(Actor inScreen)
	{ screen = inScreen; }

	static boolean isCurrent(Actor in)
	{ return in == screen; }

	static Actor getScreen()
	{ return screen; }

	static boolean isHeld(int code)
	{ return heldKeys.contains(new Integer(code)); }

	static boolean isNotHeld(int code)
	{ return !heldKeys.contains(new Integer(code)); }

	static boolean noKeysHeld()
	{ return heldKeys.size() == 0; }

	// Respond to system repaint notifications
	protected void paint(Graphics g)
	{
		// Returning without repainting stops the loop until resume() repaints again.
		if(suspended)
			return;

		if(screen != null)
			screen.tick(g);

		// Requesting the next repaint from inside paint keeps frames coming continuously.
		this.repaint();
	}

	static void suspend()
	{ suspended = true; }

	static void resume()
	{ suspended = false; instance.repaint(); }

	static boolean hasPressed()
	{ return pressQueue.size() > 0; }

	static boolean hasReleased()
	{ return releaseQueue.size() > 0; }

	static int nextPressed()
	{
		// Throws on an empty queue, so callers check hasPressed() first.
		int tmp = ((Integer)pressQueue.lastElement()).intValue();
		pressQueue.removeElement(pressQueue.lastElement());
		pressQueue.trimToSize();

		return tmp;
	}

	static int nextReleased()
	{
		int tmp = ((Integer)releaseQueue.lastElement()).intValue();
		releaseQueue.removeElement(releaseQueue.lastElement());
		return tmp;
	}
}
