/*
 * Runs the in-game screen. Each tick polls one pressed key, one released key and every held key
 * from MainCanvas, forwarding movement, turn and fire keys to the static player Tank through
 * Tank.handleKey, and then paints through Map.instance. paintGame centres worlds[0] and worlds[1]
 * on the player and renders them in that order, then draws the HUD and advances the play timer.
 * The HUD shows a radar buffer that Tank.update marks, a frames-per-second count, and the player's
 * weapon and ammo. The worlds and player must be set before paintGame runs; clearAll empties and
 * drops the worlds.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameScreen extends Actor {

	/**
	 * Set to 1 only by the right soft key in onKey.
	 */
	public int exitRequested = 0;

	static int viewWidth =  screenWidth;
	/**
	 * Holds the last pressed key code. It becomes 999 after the exit key, NO_KEY on release, and
	 * KEY_NONE after handleKey.
	 */
	public int pendingCommand;
	boolean paused = false;
	static int unusedCounter = 0;
	
	static int panelWidth = 40;
	static int panelHeight = 40;

	static DirectGraphics directGraphics;

	static final int FIRE_KEY = -5;

	static final World[] worlds = new World[3];
	static Tank player;
	static Date fpsWindowStart;
	static Date frameNow;
	static int frameCount = 0;
	static int fps = 0;

	static final Image menuBarImage = StoryText.loadImage("/icons/menubar.png");
	static final Image radarImage = StoryText.loadImage("/icons/radar.png");
	static final Image armImage = StoryText.loadImage("/icons/arm.png");
	final static int MODE_A = 0, MODE_B = 10;
	static int inputLocked = 0;
	/**
	 * Tank.update draws into this buffer. paintHud shows it and then repaints the background,
	 * so marks appear on the next HUD paint.
	 */
	static final Image radarBuffer = Image.createImage(radarImage.getWidth(),
			radarImage.getHeight());
	static final Graphics radarGraphics = radarBuffer
			.getGraphics();

	static long elapsedMillis = 0;
	static Date lastTickTime;
	static Date tickNow;

	static Date now = new Date();

	public GameScreen() {
		super();
		frameInterval = -100;
		// Starts the fps window and frame timing at construction, so the first fps update comes
		// about a second later.
		fpsWindowStart = new Date();
		lastFrameTime = new Date();

	}

	/**
	 * Clears each world before dropping its reference, nulls every Map.sprites slot, and then asks
	 * the VM to collect.
	 */
	void clearAll() {
		for (int j = 0; j < 3; j++) {
			if (worlds[j] != null)
				worlds[j].clear();
			worlds[j] = null;
		}
		if (Map.sprites != null)
			for (int j = 0; j < Map.sprites.length; j++)
				Map.sprites[j] = null;

		System.gc();

	}

	void release() {
	}

	public void dispose() {
		release();
	}

	protected void onKey(int keyCode) {
		// right soft key
		if (keyCode == KEY_SOFT_RIGHT) {
			exitRequested = 1;
			register(MenuScreen.level);
			
			pendingCommand = 999;
			// Returning here keeps the exit marker from being overwritten by the soft key's own
			// code.
			return;
		}

		pendingCommand = keyCode;

	}

	protected void onKeyHeld(int keyCode) {
		// While inputLocked is non-zero, every held key is dropped.
		if (inputLocked != 0)
			return;
		// Only the arrow, fire and numpad 2/4/5/6/8 keys repeat while held, so weapon cycling on
		// numpad 1 or the left soft key never auto-repeats through this path.
		if (keyCode == KEY_LEFT
				|| keyCode == Canvas.KEY_NUM4 || keyCode == KEY_RIGHT
				|| keyCode == Canvas.KEY_NUM6 || keyCode == KEY_UP
				|| keyCode == Canvas.KEY_NUM2 || keyCode == KEY_DOWN
				|| keyCode == Canvas.KEY_NUM8 || keyCode == FIRE_KEY
				|| keyCode == Canvas.KEY_NUM5) {
			Tank.handleKey(player, keyCode);
		}

	}
	
	/**
	 * Forwards any key straight to the player tank and clears pendingCommand.
	 */
	public void handleKey(int key) {
		Tank.handleKey(player, key);
		pendingCommand = MainCanvas.KEY_NONE;
		if (paused)
			return;

	}

	protected void onKeyReleased(int keyCode) {
		pendingCommand = NO_KEY;
	}

	/**
	 * Zero means off. Once positive, it rises by one on each HUD paint, and the yellow bar shows
	 * while blinkCounter/4 is odd, for example at 4..7 but not at 8..11. Past 104 it drops by 100,
	 * so it keeps cycling.
	 */
	int blinkCounter = 0;

	void paintGame(Graphics g) {
		directGraphics = DirectUtils.getDirectGraphics(g);
		now = new Date();

		// The world area stops 30 pixels above the bottom, leaving that strip for the HUD.
		g.setClip(0, 0, viewWidth, screenHeight - 30);
		// The view is centred on the player, shifted 15 pixels down. Example: centre (200,100) on
		// a 176×208 screen gives a view origin of (112,11) and a view height of 178.
		int cx = player.getCenterX2();
		int cy = player.getCenterY2() + 15;
		// Both layers get the same view so they stay aligned. worlds[1] is rendered second, so it
		// draws over worlds[0].
		worlds[0].setView(cx - viewWidth / 2,
				cy - screenHeight / 2, viewWidth, screenHeight - 30);
		worlds[0].render(g, directGraphics);

		worlds[1].setView(cx - viewWidth / 2,
				cy - screenHeight / 2, viewWidth, screenHeight - 30);
		worlds[1].render(g, directGraphics);
			paintHud(g);
			// Elapsed play time advances only while game frames are painted.
			updateTimer();
		
			
	}

	void updateWorld() { 
		worlds[1].update();
	}

	void paintHud(Graphics g) {
		g.setClip(0, 0, viewWidth, screenHeight);
		g.drawImage(menuBarImage, 0, screenHeight, Graphics.BOTTOM
				| Graphics.LEFT);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_SMALL));
		g.setColor(0xbbbbff);
		frameNow = new Date();
		frameCount++;
		// Counts paints until more than 1000 ms have passed since the window start, then publishes
		// the count. For example, 14 paints in 1.02 s gives fps 14.
		if (frameNow.getTime() - fpsWindowStart.getTime() > 1000) {
			fps = frameCount;
			frameCount = 0;
			fpsWindowStart = frameNow;
		}
		g.drawImage(radarBuffer, viewWidth / 2, screenHeight - 5,
				Graphics.BOTTOM | Graphics.HCENTER);
		radarGraphics.drawImage(radarImage, 0, 0, 0);
		// The inset clip keeps the radar markers 3 pixels inside the radar frame.
		radarGraphics.setClip(3, 3, radarImage.getWidth() - 6, radarImage
				.getHeight() - 6);
		g.setClip(0, 0, viewWidth, screenHeight);
		if (blinkCounter > 0 && (blinkCounter / 4) % 2 != 0) {
			Sound.playMove(1);
			g.setColor(0xffff00);
			g.fillRect(123, 184, 40, 4);

		}
		g.setColor(0);
		// The label is drawn black, then white 2 pixels up and left, which gives it a drop shadow.
		g.drawString(Strings.labels[6], viewWidth - 14, screenHeight - 5,
				Graphics.RIGHT | Graphics.BOTTOM);
		
		g.setColor(0xFFFFFF);
		g.drawString(Strings.labels[6], viewWidth - 16, screenHeight - 7,
				Graphics.RIGHT | Graphics.BOTTOM);
		if (blinkCounter > 0)
			blinkCounter += 1;
		if (blinkCounter > 104)
			blinkCounter -= 100;
		g.setClip(8, 184, 50, 19);
		// armImage is a vertical strip of six equal rows. Shifting it up by weaponIndex rows shows
		// the current weapon's row inside the 50×19 clip.
		g.drawImage(armImage, 8, 184 - player.weaponIndex
				* armImage.getHeight() / 6, 0);
		// Weapons 3–5 show their own round count. Weapons 0–2 draw from the shared pool, which is
		// shown as a bar.
		if (player.weaponIndex > 2) {
			
			g.setColor(0xffffff);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_SMALL));
			g.drawString("" + player.ammoCounts[player.weaponIndex], 9 + armImage.getWidth(), 188, 0);
		} else {
			// Scales ammo to 0..19 pixels, for example 15 of 30 gives 285/30 = 9. The colour goes
			// from (32,32,255) toward (184,184,255) as the pool fills, and the bar grows upward
			// from the bottom of the icon row.
			int fill = 19 * player.ammo / player.maxAmmo;
			if (fill < 0)
				fill = 0;
			g.setColor((fill) * 8 + 32, (fill) * 8 + 32, 0xff);
			g.fillRect(10 + armImage.getWidth(), 184 + armImage.getHeight() / 6 - fill, 10, fill);
		}
		g.setClip(0, 0, viewWidth, screenHeight);

	}

	public void render(Graphics g) {
		
		Map.instance.paint(g);
	}
	/**
	 * Handles at most one press and one release per tick, then every held key, and only then
	 * renders.
	 */
	void tick(Graphics g) {
		if (MainCanvas.hasPressedKey())
			onKey(Actor.pollPressedKey());
		if (MainCanvas.hasReleasedKey())
			onKeyReleased(Actor.pollReleasedKey());
		for (int j=0;j<MainCanvas.heldKeys.size();j++)
			onKeyHeld(((Integer)MainCanvas.heldKeys.elementAt(j)).intValue());
		render(g);
	}


	long getElapsed() {
		return elapsedMillis;
	}

	void resetTimer() {
		lastTickTime = new Date();
		elapsedMillis = 0;
	}

	void updateTimer() { 
		// Starts the clock on the first call, so the first step adds 0.
		if (lastTickTime == null)
			lastTickTime = new Date();
		tickNow = new Date();
		if (tickNow.getTime() - lastTickTime.getTime() > 2000) { // skip time jumps over 2 s
			lastTickTime = tickNow;
			return;
		}
		elapsedMillis += tickNow.getTime() - lastTickTime.getTime();
		lastTickTime = tickNow;
	}

	void paintCountdown(Graphics g) {
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));
		// ten minute limit
		long cd = (600000 - elapsedMillis);
		if (cd < 0)
			return;
		String cds = (cd / 1000 / 60) + ":";
		if ((cd / 1000) % 60 < 10)
			cds += 0;
		cds += (cd / 1000) % 60;
		g.drawString(cds, 55, 20, Graphics.BOTTOM | Graphics.RIGHT);
	}

}
