/*
 * Base type for world objects. bounds holds the position, size and a damage value, and wrapX and
 * wrapY shift a position across the world's wrap-around edges relative to the view, so drawing and
 * overlap tests agree near the seams. Subclasses override paint, update and collideWith. Static
 * helpers draw health bars, save and restore one shared clip rectangle, and convert between
 * angles, sixteen directions and movement vectors.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.util.Date;

import javax.microedition.lcdui.Graphics;

abstract class GameObject extends Icons {
    boolean visible = true;
    /**
     * Layout: [0] x, [1] y, [2] width, [3] height, [4] the value getDamage returns.
     */
    int[] bounds = new int[5];
    World world;
    GameObject nextObject = null;
    Date spawnTime;
    Date expireTime;
    int phase = 0;
    /**
     * intersectsWrapped returns false while this equals world.frames; ImageSprite.paint sets it.
     */
    long lastFrame = -1;
    long prevFrame = -1;
    int type;
    /**
     * One shared buffer, so saveClip and restoreClip pairs cannot nest: an inner save overwrites
     * the outer one.
     */
    static int[] clipSave = new int[4];
    int variant = 0;
    int health = 0;
    int maxHealth = 0;

    GameObject(World w, int gX, int gY) {
        this.world = w;
        bounds[0] = gX;
        bounds[1] = gY;
        bounds[2] = 100;
        bounds[3] = 100;
        bounds[4] = 6;
    }
    GameObject() {
	}
	void paint(Graphics g, DirectGraphics g2d) {
    }
	void paint(Graphics g) { }
	void update(GameObject other) { }
	void collideWith(GameObject other) { }
	
	static void drawHealthBar(int current, int max, int variant, int x, int y, int w, int h, Graphics g) {
		int color = 0;
		// A variant outside 0 to 3 leaves the colour black.
		switch(variant) {
			case 0:
				color = 0x22ff22;
				break;
			case 1:
				color = 0xff2222;
				break;
			case 2:
				color = 0xff22ff;
				break;
			case 3:
				color = 0x666666;
				break;
		}
		// Fill width scales with health: 15 of 30 on a 40 px bar gives 20 px. max must not be
		// zero, or the division throws ArithmeticException.
		int n = current * w / max;
	    g.setColor(color);
	    g.fillRect(x, y + h - 3, n, 3);
	    g.setColor(0x0);
	    g.drawRect(x, y + h - 3, w, 3);
	}
	static void saveClip(Graphics g) {
		clipSave[0] = g.getClipX();
		clipSave[1] = g.getClipY();
		clipSave[2] = g.getClipWidth();
		clipSave[3] = g.getClipHeight();
	}
	static void restoreClip(Graphics g) {
		g.setClip(clipSave[0], clipSave[1], clipSave[2], clipSave[3]);
	}
	boolean isNear(int[] objectPosition) {
        // Compares top-left corners by Manhattan distance, using raw unwrapped coordinates.
        return Math.abs(objectPosition[0] - bounds[0]) + Math.abs(objectPosition[1] - bounds[1]) < 400;
    }
    static boolean intersectsWrapped(GameObject obj, int[] b2) {
        if (obj.lastFrame == obj.world.frames)
        	return false;
    	int b2x = b2[0], b2y = b2[1];
        while (b2x < 0)
        	b2x = obj.world.width + b2x;
        while (b2y < 0)
        	b2y = obj.world.height + b2y;
        while (b2x >= World.cellWidth * obj.world.columns / 2)
        	b2x = b2x - obj.world.width;
        while (b2y >= World.cellHeight * obj.world.rows / 2)
        	b2y = b2y - obj.world.height;
        int[] b2_ = new int[4];
        b2_[0] = b2x;
        b2_[1] = b2y;
        b2_[2] = b2[2];
        b2_[3] = b2[3];
        // the wrapped copy is built, but the original rectangle is tested
        return overlaps(obj, obj.bounds, b2);
    }
    boolean enteredRect(int[] prevMax, int[] currentMax) {
        // True only when the object lies outside prevMax but inside currentMax; the
        // non-short-circuit & runs both tests.
        return !overlaps(this, bounds, prevMax) & overlaps(this, bounds, currentMax);
    }
   static boolean overlaps(GameObject object, int[] rect1, int[] rect2) {
        // Uses the wrapped position but rect1's size; edges that only touch still count as
        // overlapping.
        if (object.getWorldX() + rect1[2] < rect2[0]) { return false; }
        if (rect2[0] + rect2[2] < object.getWorldX()) { return false; }
        if (object.getWorldY() + rect1[3] < rect2[1]) { return false; }
        if (rect2[1] + rect2[3] < object.getWorldY()) { return false; }
        return true;
    }
    boolean containsPoint(int x, int y) {
        // Uses raw bounds and includes the right and bottom edges, unlike pointInRect, which
        // excludes them.
        return x >= getX() & x <= getX() + getWidth() & y >= getY() & y <= getY() + getHeight();
    }
    void setBounds(int x, int y, int width, int height) {
        bounds[0] = x;
        bounds[1] = y;
        bounds[2] = width;
        bounds[3] = height;
    }
    int getX() {
        return bounds[0];
    }
    int getY() {
        return bounds[1];
    }
    int getWidth() {
        return bounds[2];
    }
    int getHeight() {
        return bounds[3];
    }
    int getDamage() {
        return bounds[4];
    }
    int getWorldX() {
        return wrapX(this);
    }
    static int wrapX(GameObject object) {
        int x = object.bounds[0];
        // When the view starts left of zero, objects near the far right move one world width left.
        // With width 1000 and viewX -50, an object at x 980 with width 30 reaches 1010 >= 950, so
        // it is drawn at -20.
        if ((object.world.getViewX() < 0) & (x + object.bounds[2] >= object.world.width + object.world.getViewX())) {
            while ((object.world.getViewX() < 0)  & (x + object.bounds[2] >= object.world.width + object.world.getViewX()))
                x -= object.world.width;
        }
        else if ((object.world.getViewX() + object.world.getViewWidth() >= object.world.width) & (x < object.world.getViewX() + object.world.getViewWidth() - object.world.width)) {
            // Mirror case for a view that runs past the right edge. With width 1000, viewX 900 and
            // view width 176, x 20 is below 76 and becomes 1020.
            while ((object.world.getViewX() + object.world.getViewWidth() >= object.world.width)  & (x < object.world.getViewX() + object.world.getViewWidth() - object.world.width))
                x += object.world.width;
        }
        return x;
    }
    int getWorldY() {
        return wrapY(this);
    }
    static int wrapY(GameObject object) {
        int y = object.bounds[1];
        if ((object.world.getViewY() < 0) & (y + object.bounds[3] >= object.world.height + object.world.getViewY())) {
            while ((object.world.getViewY() < 0) & (y + object.bounds[3] >= object.world.height +  object.world.getViewY()))
                y -= object.world.height;
        }
        else if ((object.world.getViewY() + object.world.getViewHeight() >= object.world.height) & (y < object.world.getViewY() + object.world.getViewHeight() - object.world.height)) {
            while ((object.world.getViewY() + object.world.getViewHeight() >= object.world.height) & (y < object.world.getViewY() + object.world.getViewHeight() - object.world.height))
                y += object.world.height;
        }
        return y;
    }
    static boolean rectsIntersect(int[] rect1, int[] rect2) {
        if (rect1[0] + rect1[2] < rect2[0]) { return false; }
        if (rect2[0] + rect2[2] < rect1[0]) { return false; }
        if (rect1[1] + rect1[3] < rect2[1]) { return false; }
        if (rect2[1] + rect2[3] < rect1[1]) { return false; }
        return true;
    }
    static boolean pointInRect(int[] rect, int x, int y) {
        return x >= rect[0] & x < rect[0] + rect[2] & y >= rect[1] & y < rect[1] + rect[3];
    }
    int getPhase() {
        return phase;
    }
    int getCenterX() {
        return bounds[0] + (bounds[2] / 2);
    }
    int getCenterY() {
        return bounds[1] + (bounds[3] / 2);
    }
    void remove() {
		world.remove(this);
	}
    
    static int angleToDirection(int angle) {
        // Splits the circle into 23-degree sectors, and angles below 11 or from 348 up fold into
        // direction 0. For example, 100 gives 4 and 347 gives 15.
        if (angle >= 11 & angle < 348)
            return angle / 23;
        return 0;
    }
    static int directionToAngle(int direction) {
        // Direction 16 is the same as 0.
        if (direction == 16)
            return 0;
        return direction * 23;
    }
    static int[] directionToVector(int direction) {
        // First-quadrant component pairs whose sizes add up to about 90; the other quadrants reuse
        // them swapped and negated.
        int[][] dirs = new int[][] {
            new int[] { 0, 90 },
            new int[] { 26, 63 },
            new int[] { 45, 45 },
            new int[] { 63, 26 }
        };
        int[] result = new int[2];
        // Directions run clockwise from up, with y growing downward: 0 gives (0, -90), 4 gives
        // (90, 0), 8 gives (0, 90) and 12 gives (-90, 0). Valid inputs are 0 to 15; other values
        // index outside dirs.
        if (direction < 4) {
            result[0] = dirs[direction][0];
            result[1] = -dirs[direction][1];
        } else {
            if (direction < 8) {
                result[0] = dirs[direction - 4][1];
                result[1] = dirs[direction - 4][0];
            } else if (direction < 12) {
                result[0] = -dirs[direction - 8][0];
                result[1] = dirs[direction - 8][1];
            } else {
                result[0] = -dirs[direction - 12][1];
                result[1] = -dirs[direction - 12][0];
            }
        }
        return result;
    }
    static int vectorToDirection(int[] delta) {
        if (delta[0] == 0 & delta[1] == 0)
            return 0;
        int angle = 0;
        int total = Math.abs(delta[0]) + Math.abs(delta[1]);
        // Scales delta in place to a total of about 90, so the caller's array is changed.
        delta[0] = delta[0] * 90 / total;
        delta[1] = delta[1] * 90 / total;
        // Turns the scaled pair into degrees clockwise from up, and adding 13 before the sector
        // lookup rounds to the nearest direction. For (10, -10): scaled (45, -45), angle 45, and
        // 58 / 23 = 2.
        if (delta[0] >= 0 & delta[1] <= 0)
            angle = delta[0];
        else if (delta[0] >= 0 & delta[1] >= 0)
            angle = 180 - delta[0];
        else if (delta[0] <= 0 & delta[1] >= 0)
            angle = 180 - delta[0];
        else if (delta[0] <= 0 & delta[1] <= 0)
            angle = 360 + delta[0];
        return angleToDirection(angle + 13);
    }
}
